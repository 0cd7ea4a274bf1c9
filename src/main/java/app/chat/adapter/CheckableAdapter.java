package app.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import app.chat.data.OptionItem;
import pw.love.chat.R;

/**
 * Single-choice list: at most the row at selectedPosition shows a checked radio button.
 */
public class CheckableAdapter extends ArrayAdapter<OptionItem> {
	private final LayoutInflater inflater;

	// Track the position of the selected radio button
	private int selectedPosition = -1;

	public CheckableAdapter(Context context, int resource, List<OptionItem> options) {
		super(context, resource, options);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Passing parent with false applies the parent's layout params without attaching the view,
		// which the ListView does itself.
		if (convertView == null) {
			// Inflate the layout for each item in the ListView
			convertView = inflater.inflate(R.layout
					                               .lovechat_item_layout_checkable, parent, false);
		}

		// Set the text and check state of the TextView and RadioButton
		TextView textView = convertView.findViewById(R.id.text_view);
		RadioButton radioButton = convertView.findViewById(R.id.radio_button);
		textView.setText(getItem(position).label);
		// The check state is set on every bind, so recycled rows never keep an earlier check.
		// While selectedPosition is -1, no row is checked.
		radioButton.setChecked(position == selectedPosition);

		return convertView;
	}

}
