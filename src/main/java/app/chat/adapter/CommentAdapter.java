/*
 * Binds a list of ChatMessage items to chat rows, split into own messages and messages from
 * others, with an optional day header above a row. The constructor walks the whole list once and
 * sets each message's showDate flag by comparing consecutive items, so the list must already be in
 * display order when the adapter is built; showDate is set nowhere else in this class. getView
 * reads that flag, builds the day label with formatDate and the clock time with formatTime, and
 * both depend on the single input pattern that parseDate and formatTime share. Avatars and own
 * attachments load through a Volley ImageLoader backed by the application's shared request queue
 * and image cache.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.chat.data.ChatMessage;
import pw.love.chat.R;
import pw.love.chat.cmn.ChatApplication;
import pw.love.chat.cstm.CircleImageView;
import pw.love.chat.cstm.RectImageView;
import util.DateUtil;

/**
 * Binds chat messages. Own messages (isMine 1) use the ll2 block and the my* views; all others use
 * ll1 with avatar and comment.
 */
public class CommentAdapter extends ArrayAdapter<ChatMessage> {

	final int viewType = 1;
	final String emptyText = "";
	int layoutId;
	LayoutInflater inflater;
	Context context;
	ImageLoader imageLoader;

	public CommentAdapter(Context context, int resourceId, List<ChatMessage> messages) {
		super(context, resourceId, messages);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutId = resourceId;
		// The loader shares the application-wide request queue and image cache; the 1000 ms batch
		// delay makes it wait that long after the first response arrives and then deliver all
		// responses together.
		imageLoader = new ImageLoader(ChatApplication.requestQueue, ChatApplication.imageCache);
		imageLoader.setBatchedResponseDelay(1000);

		// headerDate holds the midnight-truncated day of the latest header. Example: three
		// messages on days A, A, B get showDate 1, 0, 1.
		Date headerDate = null;
		for (int i = 0; i < messages.size(); i++) {

			// The flag is cleared first so that only the rules below decide it, whatever value the
			// message carried in.
			messages.get(i).showDate = 0;
			if (headerDate == null) {
				messages.get(i).showDate = 1;
				headerDate = parseDate(messages.get(i).time);
			} else {
				// If a time fails to parse, current is null and isSameDay returns false. That
				// message gets a header and headerDate becomes null, so the next message takes the
				// first branch and also gets a header.
				Date current = parseDate(messages.get(i).time);
				if (!isSameDay(headerDate, current)) {
					messages.get(i).showDate = 1;
					headerDate = current;
				}
			}
		}
	}

	/**
	 * A missing day on either side counts as a new day, which is why an unparseable time always
	 * starts a header.
	 */
	private boolean isSameDay(Date oldDate, Date newDate) {
		if (oldDate == null || newDate == null) {
			return false;
		}
		return DateUtil.isSameDay(oldDate, newDate);
	}

	/**
	 * Returns only the HH:mm part of a message time. Newlines become spaces and dashes become
	 * slashes, so both separator styles parse with the one yyyy/MM/dd HH:mm pattern; on a parse
	 * failure the original string, not the normalised one, is returned.
	 */
	private String formatTime(String oldTime) {
		String time = oldTime;
		try {
			oldTime = oldTime.replace("\n", " ");
			oldTime = oldTime.replace("-", "/");

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm",
			                                                   Locale.JAPAN);

			Date dateV = dateFormat.parse(oldTime);

			if (dateV != null) {
				Date date = new Date(dateV.getTime());

				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
				                                              new Locale("ja", "JP", "JP"));
				time = timeFormat.format(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Returns "今日" for today, "昨日" for yesterday, and "MM月dd日" for any other day. A time that
	 * does not parse is returned unchanged, as formatTime does.
	 */
	private String formatDate(String oldTime) {
		Date dateNew = parseDate(oldTime);
		if (dateNew == null) {
			return oldTime;
		}
		DateFormat format = new SimpleDateFormat("MM月dd日", Locale.JAPAN);

		Date dateCurrent = new Date();
		// Today and yesterday are truncated to midnight to match the truncated value from
		// parseDate. They are computed on every call, so a row bound again after midnight moves
		// from 今日 to 昨日.
		Date truncatedDate = DateUtil.truncate(dateCurrent, Calendar.DATE);
		Calendar c = Calendar.getInstance();
		c.setTime(dateCurrent);
		// Calendar.add rolls over months and years, so on the first of a month this yields the
		// last day of the previous month.
		c.add(Calendar.DATE, -1);

		Date yesterDay = c.getTime();
		Date truncatedYesterDay = DateUtil.truncate(yesterDay, Calendar.DATE);

		if (DateUtil.isSameDay(dateNew, truncatedDate)) {
			return "今日";
		} else if (DateUtil.isSameDay(dateNew, truncatedYesterDay)) {
			return "昨日";
		} else {
			return format.format(dateNew);
		}
	}

	/**
	 * Uses the same normalisation and pattern as formatTime, but returns the day truncated to
	 * midnight, or null when the text does not parse.
	 */
	private Date parseDate(String oldTime) {
		Date date = null;
		try {
			oldTime = oldTime.replace("\n", " ");
			oldTime = oldTime.replace("-", "/");

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm",
			                                                   Locale.JAPAN);

			Date dateV = dateFormat.parse(oldTime);

			if (dateV != null) {
				Date dateThis = new Date(dateV.getTime());
				date = DateUtil.truncate(dateThis, Calendar.DATE);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// 入力データの取得
		ChatMessage chatMessage = getItem(position);
		// A new holder is built on each call, but it is replaced by the one from the tag whenever
		// a recycled view is supplied.
		CommentHolder commentHolder = new CommentHolder();
		if (convertView == null) {
			// Inflated without a parent, so the root layout params in the layout file are not
			// applied to the row.
			convertView = inflater.inflate(layoutId, null);

			commentHolder.dateLayout = convertView.findViewById(R.id.llDate);
			commentHolder.dateText = convertView.findViewById(R.id.tvDate);

			commentHolder.name = convertView.findViewById(R.id.tvName);
			commentHolder.comment = convertView.findViewById(R.id.tvComment);
			commentHolder.dateTime = convertView.findViewById(R.id.tvDateTime);
			commentHolder.avatar = convertView.findViewById(R.id.imgAvatar);
			commentHolder.attachIcon = convertView.findViewById(R.id.tvAttach);
			commentHolder.myComment = convertView.findViewById(R.id.tvMyComment);
			commentHolder.myDateTime = convertView.findViewById(R.id.tvMyDateTime);
			commentHolder.myAttach = convertView.findViewById(R.id.tvMyAttach);

			// viewに対してホルダを登録しておく
			convertView.setTag(commentHolder);
		} else {
			commentHolder = (CommentHolder) convertView.getTag();
		}

		commentHolder.dateText.setText(formatDate(chatMessage.time));

		// Rows are recycled between own and other messages, so the header and both comment views
		// are hidden first and each branch turns on only what it uses.
		commentHolder.dateLayout.setVisibility(View.GONE);
		commentHolder.comment.setVisibility(View.GONE);
		commentHolder.myComment.setVisibility(View.GONE);

		// An own message shows ll2 and hides ll1. Every other message does the reverse.
		convertView.findViewById(R.id.ll1).setVisibility(1 == chatMessage.isMine?View.GONE:View.VISIBLE);
		convertView.findViewById(R.id.ll2).setVisibility(1 == chatMessage.isMine?View.VISIBLE:View.GONE);

		commentHolder.myAttach.setVisibility(View.GONE);
		if (1 == chatMessage.isMine) {

			// With a non-empty quote, the own comment view stays hidden from the reset above.
			if (chatMessage.quote == null || "".equals(chatMessage.quote)) {
				commentHolder.myComment.setVisibility(View.VISIBLE);
				commentHolder.myComment.setText(chatMessage.text);
			}


			commentHolder.myDateTime.setText(formatTime(chatMessage.time));


			// An own attachment loads its actual URL into myAttach.
			if (chatMessage.attachedImageUrl.isEmpty()) {
				commentHolder.myAttach.setVisibility(View.GONE);
			} else {
				commentHolder.myAttach.setVisibility(View.VISIBLE);
				commentHolder.myAttach.setImageUrl(chatMessage.attachedImageUrl, imageLoader);
			}

		} else {
			commentHolder.avatar.setDefaultImageResId(R.drawable.img_nophoto);
			commentHolder.avatar.setErrorImageResId(R.drawable.img_nophoto);
			commentHolder.avatar.setImageUrl(chatMessage.targetImageUrl, imageLoader);

			commentHolder.dateTime.setText(formatTime(chatMessage.time));
			commentHolder.comment.setVisibility(View.VISIBLE);
			commentHolder.comment.setText(chatMessage.text.replaceAll("^[\\s　]*", "").
			                                               replaceAll("[\\s　]*$", ""));

			// For others' messages only a fixed photo icon is shown through Glide; the attachment
			// URL is not loaded in this branch.
			if (chatMessage.attachedImageUrl.isEmpty()) {
				commentHolder.attachIcon.setVisibility(View.GONE);
			} else {
				commentHolder.attachIcon.setVisibility(View.VISIBLE);
				Glide.with(context).load(R.drawable.photo).into(
					commentHolder.attachIcon);
			}
		}

		// Header visibility comes from the flag set in the constructor; the GONE set earlier is
		// only a reset.
		commentHolder.dateLayout.setVisibility(chatMessage.showDate == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * View references cached in the row tag, so a recycled row skips the findViewById lookups.
	 */
	public static class CommentHolder {
		LinearLayout dateLayout;
		TextView dateText;
		CircleImageView avatar;
		TextView name;
		TextView comment;
		TextView dateTime;
		ImageView attachIcon;
		TextView myComment;
		TextView myDateTime;
		RectImageView myAttach;
	}
}
