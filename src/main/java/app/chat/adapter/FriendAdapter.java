/*
 * Binds ChatUser entries to friend rows that show name, area, self-introduction and avatar,
 * reusing each row's view references through a holder stored in its tag. Avatars load through a
 * Volley ImageLoader on the application's shared queue and cache, with a short 10 ms response
 * batch delay.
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

import app.chat.data.ChatUser;
import pw.love.chat.R;
import pw.love.chat.cmn.ChatApplication;
import pw.love.chat.cstm.CircleImageView;

public class FriendAdapter extends ArrayAdapter<ChatUser> {
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public FriendAdapter(Context context, int resourceId, List<ChatUser> users) {
		super(context, resourceId, users);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache);
		imageLoader.setBatchedResponseDelay(10);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		FriendHolder friendHolder;
		if (convertView == null) {
			// ビューを受け取らなかった場合
			convertView = inflater.inflate(R.layout.lovechat_litm_friend, null);
			// ビューホルダーの生成
			friendHolder = new FriendHolder();
			friendHolder.name = convertView.findViewById(R.id.tvName);
			friendHolder.area = convertView.findViewById(R.id.tvArea);
			friendHolder.intro = convertView.findViewById(R.id.tvSelfIntro);
			friendHolder.avatar = convertView.findViewById(R.id.imgAvatar);
			// viewに対してホルダを登録しておく
			convertView.setTag(friendHolder);
		} else {
			// ビューホルダの再利用
			friendHolder = (FriendHolder) convertView.getTag();

		}

		ChatUser user = getItem(position);
		friendHolder.name.setText(user.name);
		friendHolder.area.setText(user.area);

		// An empty intro uses INVISIBLE rather than GONE, so the view keeps its space in the
		// layout.
		if (user.selfIntro.isEmpty()) {
			friendHolder.intro.setVisibility(View.INVISIBLE);
		} else {
			friendHolder.intro.setVisibility(View.VISIBLE);
			friendHolder.intro.setText(user.selfIntro);
		}

		// If the avatar view's tag holds an ImageLoader.ImageContainer, that pending request is
		// cancelled before the recycled row is bound again, so an earlier user's request does not
		// complete into this row.
		ImageLoader.ImageContainer container = (ImageLoader.ImageContainer) friendHolder.avatar.getTag();
		if (container != null) {
			container.cancelRequest();
		}
		// img_nophoto serves as both the placeholder and the error image.
		friendHolder.avatar.setDefaultImageResId(R.drawable.img_nophoto);
		friendHolder.avatar.setErrorImageResId(R.drawable.img_nophoto);
		if (!user.imageUrl.isEmpty()) {
			friendHolder.avatar.setImageUrl(user.imageUrl, imageLoader);
		} else {
			// No URL clears the recycled row's image back to the default.
			friendHolder.avatar.setImageUrl(null, imageLoader);
		}

		return convertView;
	}

	private static class FriendHolder {
		CircleImageView avatar;
		TextView name;
		TextView area;
		TextView intro;
	}

}
