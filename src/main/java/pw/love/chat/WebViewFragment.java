/*
 * Shows a single message as HTML in a WebView. The section and target_id arguments become
 * message_type and target_id of request 501. That request is sent once from initViews and again on
 * each pull-to-refresh. onResult parses the reply into a PushMessage and loads its text as the
 * page. A static loading dialog stays up until the page finishes, the request fails, the text is
 * null, or a link is tapped; links open outside the WebView through ACTION_VIEW.
 */
package pw.love.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.data.PushMessage;
import pw.love.chat.http.ChatJavaScriptInterface;

public class WebViewFragment extends ChatBaseFragment {
    private SwipeRefreshLayout refreshLayout;
    WebView webView;
    UiHandler uiHandler;
    /**
     * Static, so the static LoadingWebViewClient can reach it. Each initViews replaces it, so only
     * the latest screen's dialog is tracked.
     */
    private static AlertDialog loadingDialog;
    /**
     * A refresh goes through the cached path and shows no loading dialog. Unlike initViews, this
     * does not check that getArguments() is non-null.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {
        Bundle bundle = new Bundle();
        bundle.putString("message_type", getArguments().getString("section"));
        bundle.putString("target_id", getArguments().getString("target_id"));

        api.sendRequestCached(501, bundle, false);
    };

    private void loadMessageHtml(PushMessage msg) {
        if (msg.message != null) {
            // With a null base URL, the page gets the WebView's default about:blank base.
            webView.loadDataWithBaseURL(null, msg.message, "text/html", "utf-8", null);
        } else {
            // No page loads, so onPageFinished does not come to close the loading dialog.
            dismissLoading();
        }
    }

    private static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Every list entry overwrites the same PushMessage, so the result holds the last entry's
     * values. An empty list gives a message with null text, which loadMessageHtml handles by
     * closing the dialog. A missing key stops the loop and returns whatever was set so far.
     */
    private PushMessage parseMessage(JSONObject data) {
        PushMessage msg = new PushMessage();
        try {
            JSONArray list = data.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);

                msg.messageType = obj.getInt("message_type");
                msg.targetId = obj.getString("message_id");
                msg.isMine = obj.getString("is_mine");
                msg.message = obj.getString("message");
                msg.time = obj.getString("time");
                msg.imageUrl = obj.getString("attached_image_url");
                msg.name = obj.getString("name");

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    // Web API の通信結果
    @Override
    public void onResult(int requestCode, int status, String message, JSONObject response) {
        // super runs first, so a non-empty server message is shown and loadData runs before the
        // page loads.
        super.onResult(requestCode, status, message, response);
        // Stops the refresh spinner for every request, whether or not a refresh started it.
        refreshLayout.setRefreshing(false);

        if (requestCode == 501) {
            try {
                PushMessage msg = parseMessage(response);
                loadMessageHtml(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("CHAT", "[Exception] onWebApiSuccess.");
            }
        }

    }

    // Web API の通信エラー
    @Override
    public void onFailure(int requestCode, int status, String message) {
        super.onFailure(requestCode, status, message);
        refreshLayout.setRefreshing(false);
        // Closes the dialog because no page will finish loading.
        dismissLoading();

    }

    @Override
    public int getLayoutId() {
        return R.layout.lovechat_activity_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews(View v) {
        refreshLayout = v.findViewById(R.id.Refresh);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.white, R.color.gray, R.color.gray, R.color.gray);

        applyMenuVisibility(R.string.a050100_lbl_information, true, true, false,
                true, false, false, false);

        webView = v.findViewById(R.id.webview);
        // The interface added below is reachable from page scripts under the name jsinterface, so
        // JavaScript must be on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // LOAD_NO_CACHE makes the WebView fetch every resource from the network, ignoring its
        // cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewFragment.LoadingWebViewClient(mainActivity));

        // Messages sent to this handler are processed on the main thread; its handleMessage
        // ignores them.
        uiHandler = new UiHandler(Looper.getMainLooper());
        webView.addJavascriptInterface(new ChatJavaScriptInterface(mainActivity.getApplicationContext(),
                        uiHandler),
                "jsinterface");
        // The dialog is shown before the request is sent. setCancelable(false) means only the
        // dismiss calls in this class close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setCancelable(false);
        builder.setView(R.layout.lovechat_layout_loading_dialog);
        loadingDialog = builder.create();
        loadingDialog.show();

        // 初期表示の時はここからロード
        if (getArguments() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("message_type", getArguments().getString("section"));
            bundle.putString("target_id", getArguments().getString("target_id"));

            api.sendRequestWithLoading(501, bundle, true, true);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog belongs to this screen's activity; the static field lets go of both.
        dismissLoading();
        loadingDialog = null;
    }

    /**
     * A static nested class, so it reaches the dialog only through the static field; it keeps the
     * activity only to start link intents.
     */
    public static class LoadingWebViewClient extends WebViewClient {
        Activity activity;

        public LoadingWebViewClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("ContentValues", "start==" + url);
            // Shows the dialog again each time a page starts, including the load begun by
            // loadDataWithBaseURL.
            if (null != loadingDialog) loadingDialog.show();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 空実装
            // super.onReceivedSslError(view, handler, error); をコールしない
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Every navigation goes to another app through ACTION_VIEW, and returning true keeps
            // the WebView from loading it. onPageFinished therefore never comes for it, so the
            // dialog is closed here.
            if (null != loadingDialog && loadingDialog.isShowing()) loadingDialog.dismiss();
            Uri uri = request.getUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (null != loadingDialog && loadingDialog.isShowing()) loadingDialog.dismiss();
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
            return true;
        }
    }

    private static class UiHandler extends Handler {

        UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }
}
