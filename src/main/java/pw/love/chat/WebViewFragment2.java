/*
 * Hosts a web page for in-app purchases and completes Google Play Billing purchases through the
 * app's server. onCreate registers this fragment as the BillingManager purchase callback and asks
 * for pending purchases; each purchase reaching onPurchase is remembered under a key and sent as
 * request 801. When the 801 result reports purchased "1", pt is stored in
 * ProfileStore.ProfileDefaults, the purchase is consumed, a revenue event is sent to Adjust and
 * the page reloads. Page scripts reach the app through ChatJavaScriptInterface and
 * PurchaseHandler, while ChatWebViewClient drives the loading dialog, the refresh spinner and the
 * header back button.
 */
package pw.love.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import common.AdjustEventTokens;
import billing.BillingManager;
import billing.PurchaseCallback;
import app.chat.data.ProfileStore;
import pw.love.chat.http.ChatJavaScriptInterface;

public class WebViewFragment2 extends ChatBaseFragment
    implements PurchaseCallback {

    /**
     * Created and shown in initViews, shown again at each page start and dismissed when a page
     * finishes.
     */
    private AlertDialog loadingDialog;
    PurchaseHandler webHandler;
    /**
     * Purchases waiting for the server's answer, keyed by the string sent as product_id; a second
     * purchase under the same key replaces the first.
     */
    Map<String, Purchase> pendingPurchases = new HashMap<>();
    WebView webView;
    boolean showBackButton = false;
    private SwipeRefreshLayout swipeRefresh;

    private void sendPurchaseToServer(Purchase purchase) {

        // 最後のプロダクトIDを決済オブジェクトと対応付けて保持し、サーバーへ送信する。
        int i = purchase.c().size() - 1;

        String product_id
                = (String) purchase.c().get(i);

        synchronized (this) {
            this.pendingPurchases.put(
                    product_id,
                    purchase
            );
        }

        String data
                = "signature:" + purchase.e() + "," + "json:" + purchase.a().toString();

        Bundle args = new Bundle();
        args.putString("product_id", product_id);
        args.putString("action_name", "google_purchase");
        args.putString("message", data);

        api.send(801, args);

    }

    private void handlePurchaseResult(JSONObject result)
    {

        try {

            // Any other value leaves the purchase waiting in the map; a missing key throws and is
            // only printed.
            if (result.getString("purchased").equals("1")) {
                ProfileStore.ProfileDefaults.pt = result.getString("pt");
                String product_id = result.getString("product_id");
                String price = result.getString("price");
                // 連想配列 ID => 決済オブジェクト からProductIDに対応するオブジェクトを取り出す
                if (this.pendingPurchases.containsKey(product_id)) {
                    Purchase purchase = this.pendingPurchases.get(product_id);
                    if (purchase != null) {
                        BillingManager
                                .getInstance()
                                .consumePurchase(purchase);
                        // Removed once consumed, so a repeated 801 result for the same key does
                        // nothing more.
                        this.pendingPurchases.remove(product_id);
                        AdjustEvent event = new AdjustEvent(AdjustEventTokens.PURCHASE);
                        // price must parse as an integer, e.g. "480" gives revenue 480 JPY;
                        // parsing comes after consumePurchase, so a bad price skips only the
                        // Adjust event.
                        int revenue = Integer.parseInt(price);
                        event.setRevenue(revenue, "JPY");
                        Adjust.trackEvent(event);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onPurchase(Purchase purchase) {
        // 決済後サーバーへJSONを送って可否を判定する処理をここで実装
        Log.e("CHAT",purchase.b());
        this.sendPurchaseToServer(purchase);
    }

    @Override
    public void onResult(int id, int code, String results, JSONObject result) {

        super.onResult(id,code,results,result);

        switch (id) {
            case 201:
                try {
                    ProfileStore.parseProfile(result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("CHAT", "[Exception] onWebApiSuccess.");
                }
                break;
            case 801:
                try {
                    this.handlePurchaseResult(result);
                    // The reload runs whatever handlePurchaseResult found, since that method
                    // catches its own exceptions.
                    this.webView.reload();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("CHAT", "[Exception] onWebApiSuccess.");
                }
                break;
        }

    }

    @Override
    public void onFailure(int responseCode, int apiCode, String errorText) {
        super.onFailure(responseCode, apiCode, errorText);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lovechat_activity_webview;
    }

    /**
     * Pull-to-refresh reloads the current page, and onPageFinished stops the spinner.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            webView.reload();
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews(View v) {

        // is_back_button sets the header back flag and also decides, in onPageFinished, whether
        // chat_system pages get a back button that pops this fragment.
        Bundle args = getArguments();

        if (args != null) {
            this.showBackButton = args.getBoolean("is_back_button", false);
        }

        this.applyMenuVisibility(
                R.string.a100202_lbl_title,
                true,
                true,
                false,
                this.showBackButton,
                false,
                false,
                false
        );

        AlertDialog.Builder builder
                = new AlertDialog.Builder(
                mainActivity
        );
        // Not cancelable, so the dialog stays up until onPageFinished dismisses it.
        builder.setCancelable(false);
        builder.setView(R.layout.lovechat_layout_loading_dialog);

        this.loadingDialog = builder.create();
        this.loadingDialog.show();

        this.swipeRefresh = v.findViewById(R.id.Refresh);
        this.swipeRefresh.setOnRefreshListener(this.refreshListener);
        this.swipeRefresh.setColorSchemeResources(
                R.color.gray,
                R.color.gray,
                R.color.gray,
                R.color.gray
        );

        // WebViewに表示するUrlを取得
        this.webView = v.findViewById(R.id.webview);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setUseWideViewPort(true);
        // LOAD_NO_CACHE makes every load, pull-to-refresh included, skip the cache.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.setWebViewClient(new ChatWebViewClient());
        // The handler runs on the main looper, so messages posted from the JavaScript interface
        // are handled on the UI thread.
        webHandler = new PurchaseHandler(Looper.getMainLooper());
        this.webView.addJavascriptInterface(new ChatJavaScriptInterface(this.mainActivity.getApplicationContext(), webHandler), "jsinterface");

        String webUrl = getString(R.string.api_base_url) + "web/chat_system"
                + ChatJavaScriptInterface.GOOGLE_PLAY_PURCHASE_LIST_URL;

        this.webView.loadUrl(webUrl);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The callback is registered before pending purchases are queried, so any purchase that
        // query reports can be delivered to onPurchase.
        BillingManager
                .getInstance()
                .setPurchaseCallback(this);

        BillingManager
                .getInstance()
                .queryPendingPurchases();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // WebViewでのページ読み込みをときの処理
    private class ChatWebViewClient extends WebViewClient {
        public ChatWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // ローディングダイアログを表示
            WebViewFragment2.this.loadingDialog.show();
            Log.d("ContentValues","start=="+url);

        }

        // ページ遷移完了時処理
        @Override
        public void onPageFinished(WebView webView, String url) {
            // ローディングダイアログを停止
            if (WebViewFragment2.this.loadingDialog.isShowing() && WebViewFragment2.this.loadingDialog != null
            ) {
                WebViewFragment2.this.loadingDialog.dismiss();
            }

            WebViewFragment2.this.swipeRefresh.setRefreshing(false);

            // The pattern has no special characters, so any URL containing /chat_system/ counts as
            // a match.
            String regexp = "/chat_system/";
            Pattern pattern = Pattern.compile(regexp);
            Matcher matcher = pattern.matcher(url);
            boolean found = matcher.find();

            // 戻るボタンの表示制御
            if (webView.canGoBack() && !found) {

                // 戻るボタン表示
                ImageButton btn
                        = WebViewFragment2.this.mainActivity.findViewById(R.id.imgAllowLeft);
                if (btn != null) {
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            webView.goBack(); // 戻る
                        }
                    });
                }

            } else {

                // 自サイトのURLで戻るボタンの表示指定がある場合
                if (found && WebViewFragment2.this.showBackButton) {

                    ImageButton btn
                        = WebViewFragment2.this.mainActivity.findViewById(R.id.imgAllowLeft);
                    if (btn != null) {
                        btn.setVisibility(View.VISIBLE);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getParentFragmentManager().popBackStack();
                            }
                        });
                    }
                    // Returning here skips the hide step below.
                    return;

                }

                ImageButton btn
                        = WebViewFragment2.this.mainActivity.findViewById(R.id.imgAllowLeft);

                // 戻れないときは非表示
                if (btn != null) { btn.setVisibility(View.GONE); }

            }

        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            // SSL接続失敗時はプラットフォーム標準の処理に従い、ページの読み込みを中止する。
            super.onReceivedSslError(view, handler, error);

        }

    }

    /**
     * Static, so it holds no reference to the fragment and works only through the BillingManager
     * singleton.
     */
    private static class PurchaseHandler extends Handler {

        PurchaseHandler(Looper looper) { super(looper); }

        /**
         * On an OK response code it launches the billing flow for buildProductList(); a nonzero
         * launch result only logs every id from getSkuIds().
         */
        private static void logConsumeResult(int code) {
            if (code == BillingClient.BillingResponseCode.OK) {
                int response
                        = BillingManager.getInstance().launchBillingFlow(
                        BillingManager.getInstance().buildProductList()
                );

                if (response != 0) {
                    for (String sCount : BillingManager.getInstance().getSkuIds()) {
                        Log.d("ContentValues",sCount);
                    }
                }

            }
        }

        @Override
        public void handleMessage(Message msg) {

            // Only what == 100 is acted on, using the product_id in its data; other messages are
            // ignored.
            if (msg.what == 100) {
                String id = msg.getData().getString("product_id");
                BillingManager
                        .getInstance()
                        .querySkuDetails(
                                id,
                                PurchaseHandler::logConsumeResult
                        );
            }

        }
    }

}
