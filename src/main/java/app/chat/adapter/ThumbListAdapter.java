/*
 * Binds UserProfile2 items to fixed thumbnail-list rows that show the name with the age, the
 * prefecture, the self-introduction and a rectangular avatar, reusing view references through a
 * holder in the row tag. Avatars load through a Volley ImageLoader on the application's shared
 * queue and cache, with a 1000 ms response batch delay.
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
import pw.love.chat.cstm.RectImageView;

public class ThumbListAdapter extends ArrayAdapter<UserProfile2> {
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public ThumbListAdapter(Context context, int resourceId, List<UserProfile2> users) {
		super(context, resourceId, users);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache);
		imageLoader.setBatchedResponseDelay(1000);
	}

	private class ThumbHolder {
		RectImageView avatar;
		TextView name;
		TextView pref;
		TextView intro;
	}

	@Override public View getView(final int position, View convertView, final ViewGroup parent) {

		ThumbHolder thumbHolder;
		if (convertView == null) {
			// ビューを受け取らなかった場合
			convertView = inflater.inflate(R.layout.lovechat_litm_thumblist, null);
			// ビューホルダーの生成
			thumbHolder = new ThumbHolder();
			thumbHolder.name = convertView.findViewById(R.id.tvName);
			thumbHolder.pref = convertView.findViewById(R.id.tvPref);
			thumbHolder.intro = convertView.findViewById(R.id.tvSelfIntro);
			thumbHolder.avatar = convertView.findViewById(R.id.imgAvatar);

			// viewに対してホルダを登録しておく
			convertView.setTag(thumbHolder);
		} else {
			// ビューホルダの再利用
			thumbHolder = (ThumbHolder) convertView.getTag();
		}

		UserProfile2 userProfile = getItem(position);

		// The separating space appears only when both parts are non-empty: name "A" with age "20"
		// gives "A 20", while an empty age gives just "A" and an empty name just "20".
		String nameAge = userProfile.name.isEmpty() || userProfile.age.isEmpty() ?
			                 userProfile.name + userProfile.age :
			                 userProfile.name + " " + userProfile.age;

		thumbHolder.name.setText(nameAge);
		thumbHolder.pref.setText(userProfile.pref);
		thumbHolder.intro.setText(userProfile.selfIntro);
		// img_nophoto is both the placeholder and the error image for the avatar URL.
		thumbHolder.avatar.setDefaultImageResId(R.drawable.img_nophoto);
		thumbHolder.avatar.setErrorImageResId(R.drawable.img_nophoto);
		thumbHolder.avatar.setImageUrl(userProfile.imageUrl, imageLoader);
		return convertView;
	}
}
