/*
 * Shows one notice: a title, a date and an HTML-formatted body, fetched with request 501 for the
 * section and target id given in the arguments. The first load reuses a cached reply unless the
 * arguments mark the notice unread. A pull to refresh sends the same request with the cache flag
 * off. Every reply or failure stops the refresh spinner, and a 501 reply is parsed into a
 * PushMessage and bound to the three text views.
 */
package pw.love.chat;

import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.data.PushMessage;

public class MessageDetailFragment extends ChatBaseFragment {

	@Override
	public int getLayoutId() {
		return R.layout.lovechat_1010002_fgmt;
	}

	private SwipeRefreshLayout refreshLayout;
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// getArguments() must be non-null here and in initViews, because section and target_id
			// are read from it without a check.
			String section = getArguments().getString("section");

			Bundle bundle = new Bundle();
			bundle.putString("message_type", section);
			bundle.putString("target_id", getArguments().getString("target_id"));
			api.sendRequestCached(501, bundle, false);
		}
	};
	private TextView titleView;
	private TextView timeView;
	private TextView messageView;

	@Override
	public void initViews(View view) {
		refreshLayout = view.findViewById(R.id.refresh);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorSchemeResources(
				R.color.white,
				R.color.gray,
				R.color.gray,
				R.color.gray
		);

		applyMenuVisibility(R.string.app_name_notice,true,false,false,true,false,false,false);

		titleView = view.findViewById(R.id.txtInfoTitle);
		timeView = view.findViewById(R.id.txtInfoTime);
		messageView = view.findViewById(R.id.txtInfoMessage);

		String section = getArguments().getString("section");
		// An unread notice skips the cache. A missing flag counts as read, so the cached reply is
		// used.
		boolean useCache = !getArguments().getBoolean("unread", false);

		Bundle bundle = new Bundle();
		bundle.putString("message_type", section);
		bundle.putString("target_id", getArguments().getString("target_id"));
		api.sendRequestCached(501, bundle, useCache);
	}

	@Override
	public void onResult(int type, int resultCode, String message, JSONObject result) {
		super.onResult(type, resultCode, message, result);

		// The spinner is stopped before the type check, so any reply ends it.
		refreshLayout.setRefreshing(false);

		if (type == 501) {
			try {
				PushMessage pushMessage = parseMessage(result);
				bindMessage(pushMessage);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("CHAT", "[Exception] onWebApiSuccess.");
			}
		}
	}

	@Override
	public void onFailure(int type, int resultCode, String message) {
		super.onFailure(type, resultCode, message);

		refreshLayout.setRefreshing(false);
	}

	private PushMessage parseMessage(JSONObject result) {
		PushMessage pushMessage = new PushMessage();
		try {

			JSONArray jsonArry = result.getJSONArray("list");
			// Every record writes into the same object, so when the list has several records the
			// last one supplies all the fields.
			for (int index = 0; index < jsonArry.length(); index++) {
				JSONObject record = jsonArry.getJSONObject(index);
				pushMessage.messageType = record.getInt("message_type");
				pushMessage.targetId = record.getString("message_id");
				pushMessage.isMine = record.getString("is_mine");
				pushMessage.message = record.getString("message");
				pushMessage.time = record.getString("time");
				// A message without an attached image may come without this field.
				pushMessage.imageUrl = record.optString("attached_image_url");
				pushMessage.name = record.getString("name");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pushMessage;
	}

	private void bindMessage(PushMessage pushMessage) {
		// Binds only when both message and time are present; otherwise the views keep their
		// previous text.
		if (pushMessage.message != null && pushMessage.time != null) {

			Spanned htmlDecodeTitle = HtmlCompat.fromHtml(pushMessage.name, HtmlCompat.FROM_HTML_MODE_LEGACY);
			titleView.setText(htmlDecodeTitle);

			try {
				SimpleDateFormat formatIn = new SimpleDateFormat("yyyy/MM/dd");
				// A time that is not in year/month/day form with slashes makes parse throw, and
				// the raw string is shown instead.
				Date date = new Date(formatIn.parse(pushMessage.time).getTime());
				SimpleDateFormat formatOut = new SimpleDateFormat("yyyy年MM月dd日");
				String formattedDate = formatOut.format(date);

				timeView.setText(formattedDate);
			} catch (Exception e) {
				timeView.setText(pushMessage.time);
			}

			// HTML parsing treats raw newlines as spaces, so they are turned into line breaks
			// first.
			String formattedMessageText = pushMessage.message.replace("\n", "<br>");
			Spanned htmlDecodeMessage = HtmlCompat.fromHtml(formattedMessageText, HtmlCompat.FROM_HTML_MODE_LEGACY);
			messageView.setText(htmlDecodeMessage);

		}
	}

}
