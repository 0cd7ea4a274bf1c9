/*
 * Binds UserProfile2 items to grid cells that show an avatar, a name and an age-and-prefecture
 * line, using a layout id passed to the constructor. Each newly inflated cell gets the parent grid
 * as its click listener, and the holder in its tag records the cell's current position.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import app.chat.data.UserProfile2;
import pw.love.chat.R;
import pw.love.chat.cmn.ChatApplication;
import pw.love.chat.cstm.CircleImageView;
import pw.love.chat.cstm.MultiControllThumGridView;

public class ThumbGridAdapter extends ArrayAdapter<UserProfile2> {
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private int layoutId;

	/**
	 * A non-static inner class, so each holder also keeps a reference to the adapter instance.
	 */
	public class GridHolder {
		CircleImageView avatar;
		TextView name;
		TextView ageDistance;
		TextView comment;
		public int position;
	}

	public ThumbGridAdapter(Context context, int resourceId, List<UserProfile2> users) {
		super(context, resourceId, users);
		this.context = context;
		inflater = (LayoutInflater)
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutId = resourceId;
		imageLoader = new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache);
		imageLoader.setBatchedResponseDelay(1000);
	}

	@Override public View getView(final int position, View convertView, final ViewGroup parent) {
		// If the parent is not a MultiControllThumGridView, the cast throws, the stack trace is
		// printed and gridView stays null, so new cells get a null click listener.
		MultiControllThumGridView gridView = null;
		try {
			gridView = (MultiControllThumGridView) parent;
		} catch (Exception e) {
			e.printStackTrace();
		}
		GridHolder gridHolder;
		if (convertView == null) {
			// ビューを受け取らなかった場合
			convertView = inflater.inflate(layoutId, null);

			// ビューホルダーの生成
			gridHolder = new GridHolder();
			gridHolder.avatar = convertView.findViewById(R.id.imgAvatar);
			gridHolder.name = convertView.findViewById(R.id.tvName);
			gridHolder.ageDistance = convertView.findViewById(R.id.tvAgeDis);
			gridHolder.comment = convertView.findViewById(R.id.tvComment);
			// The listener is attached only when a cell is first inflated; recycled cells keep the
			// one they already have.
			convertView.setOnClickListener(gridView);

			// viewに対してホルダを登録しておく
			convertView.setTag(gridHolder);
		} else {
			// ビューホルダの再利用
			gridHolder = (GridHolder) convertView.getTag();
		}

		UserProfile2 userProfile = getItem(position);
		gridHolder.avatar.setDefaultImageResId(R.drawable.img_nophoto);
		gridHolder.avatar.setErrorImageResId(R.drawable.img_nophoto);
		gridHolder.avatar.setImageUrl(userProfile.imageUrl, imageLoader);
		gridHolder.name.setText(userProfile.name);
		// Age and pref are joined by a single space; for example, age "25" and pref "P" give "25
		// P".
		gridHolder.ageDistance.setText(String.format("%s %s",
		                                             userProfile.age, userProfile.pref));
		// Updated on every bind because the cell may have been recycled from another position.
		gridHolder.position = position;
		return convertView;
	}

}
