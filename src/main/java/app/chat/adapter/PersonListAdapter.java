/*
 * A plain BaseAdapter over an ArrayList of UserProfile2 items that shows each profile's name, area
 * and avatar in an lovechat_sp_item row.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import app.chat.data.UserProfile2;
import pw.love.chat.R;
import pw.love.chat.cmn.ChatApplication;
import pw.love.chat.cstm.CircleImageView;

public class PersonListAdapter extends BaseAdapter {//ListViewのAdapter
	ArrayList<UserProfile2> items;
	Context context;
	ImageLoader imageLoader;

	public PersonListAdapter(ArrayList<UserProfile2> items, Context context) {
		this.items = items;
		this.context = context;
		imageLoader = new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache);
		imageLoader.setBatchedResponseDelay(1000);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so an item's id changes if the items before it shift.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// No holder is kept; each bind looks the three views up again. The row is inflated with
		// the parent's context and attachToRoot false, so the list adds it itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lovechat_sp_item, parent, false);
		}
		TextView name=convertView.findViewById(R.id.tvName);
		name.setText(items.get(position).name);

		TextView area=convertView.findViewById(R.id.tvArea);
		area.setText(items.get(position).area);

		CircleImageView imgAvatar = convertView.findViewById(R.id.imgAvatar);
		imgAvatar.setDefaultImageResId(R.drawable.img_nophoto);
		imgAvatar.setErrorImageResId(R.drawable.img_nophoto);
		// The avatar URL is passed on without a check; img_nophoto is both the default and the
		// error image.
		imgAvatar.setImageUrl(items.get(position).imageUrl,imageLoader);

		return convertView;
	}
}
