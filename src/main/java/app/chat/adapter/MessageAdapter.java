/*
 * Binds PushMessage items to message-list rows built from a layout passed in, and chooses what to
 * fill by the numeric message type: 2 renders HTML text, 1 shows a profile line with coloured text
 * and an unread badge, 3 shows plain text with the badge, and 4 shows a fixed report notice. The
 * holder kept in the row tag also records the position, type, target id and friend-request
 * selection in public fields, so code that has the row can tell which message it shows. Avatars
 * load through a Volley ImageLoader on the application's shared queue and cache.
 */
package app.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import app.chat.data.PushMessage;
import pw.love.chat.R;
import pw.love.chat.cmn.ChatApplication;
import pw.love.chat.cstm.CircleImageView;

public class MessageAdapter extends ArrayAdapter<PushMessage> {

	final String emptyMarker = "1";
	LayoutInflater inflater;
	ImageLoader imageLoader;
	int layoutId;

	public MessageAdapter(Context context, int resourceId, List<PushMessage> messages) {
		super(context, resourceId, messages);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutId = resourceId;
		imageLoader = new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache);
		imageLoader.setBatchedResponseDelay(1000);
	}

	private String identity(String s) {
		return s;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// 入力データの取得
		PushMessage chatMessage = getItem(position);

		MessageHolder messageHolder;
		if (convertView == null) {
			// ビューを受け取らなかった場合
			convertView = inflater.inflate(layoutId, null);

			// ビューホルダーの生成
			messageHolder = new MessageHolder();
			messageHolder.name = convertView.findViewById(R.id.tvName);
			messageHolder.age = convertView.findViewById(R.id.tvAge);
			messageHolder.area = convertView.findViewById(R.id.tvArea);
			messageHolder.message = convertView.findViewById(R.id.tvMessage);
			messageHolder.afterTime = convertView.findViewById(R.id.tvAfterTime);
			messageHolder.unread = convertView.findViewById(R.id.tvUnRead);
			messageHolder.unreadCount = convertView.findViewById(R.id.tvUnReadCount);
			messageHolder.avatar = convertView.findViewById(R.id.imgAvatar);
			messageHolder.trashView = convertView.findViewById(R.id.vTrash);
			messageHolder.menuToggle = convertView.findViewById(R.id.tglMenu);
			messageHolder.imageText = convertView.findViewById(R.id.tvImg);
			messageHolder.menuLayout = convertView.findViewById(R.id.llMenu);

			messageHolder.trashView.setVisibility(View.GONE);

			messageHolder.imageText.setVisibility(View.GONE);
			if ("1".equals(chatMessage.attachedImage)) {
				messageHolder.imageText.setVisibility(View.VISIBLE);
			}
		} else {
			// ビューホルダの再利用
			messageHolder = (MessageHolder) convertView.getTag();
		}
		// Position and message metadata are written on every bind because a recycled row still
		// carries the previous item's values.
		messageHolder.position = position;

		int messageType = chatMessage.messageType;
		messageHolder.type = messageType;
		messageHolder.subject = chatMessage.targetId;
		messageHolder.status = chatMessage.friendReqSelection;

		if (messageType == 2) {
			messageHolder.name.setText(chatMessage.name);
			// Type 2 text is parsed as HTML in legacy mode, so tags such as <b> or <br> render
			// rather than appear literally; the unread badge is hidden for this type.
			Spanned spForMessage = androidx.core.text.HtmlCompat.fromHtml(chatMessage.message, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY);
			messageHolder.message.setText(spForMessage);
			messageHolder.unread.setText(chatMessage.unread);
			messageHolder.unreadCount.setVisibility(View.GONE);
		} else if (messageType == 1) {

			// Others' messages show in red; own messages (isMine "1") show in grey 0xFFAAAAAA.
			int textColor = Color.RED;
			if (chatMessage.isMine.equals("1")) {
				textColor = 0xFFAAAAAA;
			}

			messageHolder.message.setTextColor(textColor);
			messageHolder.message.setText(chatMessage.message);
			messageHolder.unread.setText(chatMessage.unread);
			messageHolder.name.setText(chatMessage.name);
			// For example, age "25" is shown as "25歳".
			messageHolder.age.setText(String.format("%s歳", chatMessage.age));
			messageHolder.area.setText(chatMessage.area);

			// The badge shows only when the unread label is non-empty, and it then displays
			// unreadCount, not unread.
			if ("".equals(chatMessage.unread)) {
				messageHolder.unreadCount.setVisibility(View.GONE);
			} else {
				messageHolder.unreadCount.setVisibility(View.VISIBLE);
				messageHolder.unreadCount.setText(chatMessage.unreadCount);
			}
		} else if (messageType == 3) {
			messageHolder.name.setText(chatMessage.name);
			messageHolder.message.setText(chatMessage.message);
			messageHolder.unread.setText(chatMessage.unread);

			if ("".equals(chatMessage.unread)) {
				messageHolder.unreadCount.setVisibility(View.GONE);
			} else {
				messageHolder.unreadCount.setVisibility(View.VISIBLE);
				messageHolder.unreadCount.setText(chatMessage.unreadCount);
			}
		} else if (messageType == 4) {
			messageHolder.message.setText("通報がありました");
		}

		messageHolder.avatar.setDefaultImageResId(R.drawable.img_nophoto);
		messageHolder.avatar.setErrorImageResId(R.drawable.img_nophoto);
		if (!chatMessage.imageUrl.isEmpty()) {
			messageHolder.avatar.setImageUrl(chatMessage.imageUrl, imageLoader);
		} else {
			// No URL clears the recycled row's image back to the default.
			messageHolder.avatar.setImageUrl(null, imageLoader);
		}

		// The time string is shown exactly as received, with no reformatting.
		messageHolder.afterTime.setText(identity(chatMessage.time));

		// The marker is reset and then set on every bind, so it follows the current message rather
		// than the one the row was first inflated for.
		messageHolder.imageText.setVisibility(View.GONE);
		if ("1".equals(chatMessage.attachedImage)) {
			messageHolder.imageText.setVisibility(View.VISIBLE);
		}

		// viewに対してホルダを登録しておく
		convertView.setTag(messageHolder);

		return convertView;
	}

	/**
	 * The public fields (menu views, position, type, subject, status) can be read by code that
	 * gets the holder from a row's tag; the view fields stay package-private.
	 */
	public static class MessageHolder {
		public View trashView;
		public LinearLayout menuLayout;
		public ToggleButton menuToggle;
		public int position;
		CircleImageView avatar;
		TextView name;
		TextView age;
		TextView area;
		TextView message;
		TextView afterTime;
		TextView unread;
		TextView unreadCount;
		TextView imageText;
		public int type;
		public String subject;
		public int status;
	}
}
