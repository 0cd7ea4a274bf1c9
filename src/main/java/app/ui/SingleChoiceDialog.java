/*
 * Shows a titled single-choice list and reports the chosen value only when the close button is
 * pressed. newInstance splits the id/label pairs into two parallel string lists, because a Bundle
 * can't hold pairs. onCreateDialog zips them back together, checks the row matching the initial
 * selection, and records each later tap in selectedValue. The close button then sends menu_id and
 * sel_val to the parent fragment manager under "data", so the receiver can tell which menu the
 * answer belongs to.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.chat.adapter.CheckableAdapter;
import app.chat.data.OptionItem;
import pw.love.chat.R;

public class SingleChoiceDialog extends DialogFragment {

    /**
     * Read from the fragment's arguments, which newInstance sets and which survive recreation;
     * items travel as two lists, their ids and their labels.
     */
    int menuId;
    String title;
    List<Pair<String, String>> items;
    String selectedValue;

    public static SingleChoiceDialog newInstance(int menuId, String title, List<Pair<String, String>> items ,String selectedValue){
        SingleChoiceDialog dialog = new SingleChoiceDialog();
        Bundle args = new Bundle();
        args.putInt("menu_id", menuId);
        args.putString("title", title);
        // Index i of ids and index i of labels come from the same pair. Rebuilding the pairs in
        // onCreateDialog depends on this.
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for(Pair<String, String> item: items){
            ids.add(item.first);
            labels.add(item.second);
        }
        args.putStringArrayList("ids", ids);
        args.putStringArrayList("labels", labels);
        args.putString("sel_val", selectedValue);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Bundle args = requireArguments();
        menuId = args.getInt("menu_id");
        title = args.getString("title");
        items = new ArrayList<>();
        ArrayList<String> ids = args.getStringArrayList("ids");
        ArrayList<String> labels = args.getStringArrayList("labels");
        // The lists have equal length because newInstance fills them together.
        for(int i=0; i<ids.size(); i++){
            items.add(new Pair<>(ids.get(i), labels.get(i)));
        }
        selectedValue = args.getString("sel_val");
        Dialog dlog = new Dialog(getActivity());
        // Must come before setContentView, or requesting the feature fails.
        dlog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlog.setContentView(R.layout.lovechat_dlog_singlechoice);

        // If no row was tapped, the value passed to newInstance is reported back unchanged.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle result = new Bundle();
                result.putInt("menu_id", menuId);
                result.putString("sel_val", selectedValue);
                getParentFragmentManager().setFragmentResult("data", result);
                dismiss();
            }
        };

        dlog.findViewById(R.id.btnClose).setOnClickListener(close);
        ((TextView)dlog.findViewById(R.id.tvTitle)).setText(title);

        ListView listView = dlog.findViewById(R.id.listView);
        List<OptionItem> options = new ArrayList<>();
        for(Pair<String, String> item: items){
            options.add(new OptionItem(item.first, item.second));
        }

        listView.setAdapter(new CheckableAdapter(getContext(), R.layout.lovechat_item_layout_checkable, options));
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Each option's value is compared with selectedValue. If none matches, no row starts
        // checked. If several match, single-choice mode keeps the last one checked.
        for(int i=0; i<options.size(); i++){
            OptionItem opt = options.get(i);
            if(opt.value.equals(selectedValue)){
                listView.setItemChecked(i, true);
            }
        }

        // The selection lives in the field, so the close listener reads the latest tap when it
        // builds the result.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                OptionItem opt = options.get(position);
                // A click only updates the selection; nothing is reported until the dialog closes.
                selectedValue = opt.value;
            }
        });

        WindowManager.LayoutParams params = dlog.getWindow().getAttributes();

        // For example, a 1080x1920 screen gives an 864x1344 window, which is 80% of the width and
        // 70% of the height.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.80);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.70);
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        dlog.getWindow().setAttributes(params);
        dlog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dlog;
    }

}
