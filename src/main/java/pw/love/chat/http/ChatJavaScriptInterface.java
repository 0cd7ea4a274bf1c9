/*
 * Exposes a bridge object to WebView JavaScript. It can close the screen, read the user id and
 * start a purchase. Closing and purchasing are posted as Messages to the supplied Handler, so the
 * handler's thread does the actual work. The string constants are payment channel codes and
 * purchase page paths.
 */
package pw.love.chat.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import app.chat.data.ProfileStore;

/**
 * JSクラス
 */
public class ChatJavaScriptInterface {

    /**
     * コンテキスト
     */
    private final Context context;
    /**
     * ハンドラ
     */
    private final Handler handler;

    /**
     * ActivityにcloseをCallするメッセージ
     */
    public static final int FINISH_ACTIVITY = 0x00000001;


    /**
     * GooglePlayの決済を実行するメッセージ
     */
    public static final int MESSAGE_JS_BILLING = 0x00000064;

    /**
     * クレジットカード取引先
     */
    public static final String CREDIT_CARD_TRANSACTIONS = "3";

    /**
     * Google Play transaction code, one of the payment channel codes alongside those above and
     * below.
     */
    public static final String GOOGLE_PLAY_TRANSACTIONS = "1";


    /**
     * ビットキャッシュ取引先
     */
    public static final String BIT_CASH_TRANSACTIONS = "4";

    /**
     * 銀行振込取引先
     */
    public static final String BANK_DIRECT_TRANSACTIONS = "6";

    /**
     * SecureMoney 決済
     */
    public static final String SEC_MONEY_TRANSACTIONS = "5";


    public static final String GOOGLE_PLAY_PURCHASE_LIST_URL_PATTERN = "/chat_system/";

    /**
     * Built once when this class is initialised, so it keeps the userPersonsId value from that
     * moment.
     */
    public static final String GOOGLE_PLAY_PURCHASE_LIST_URL = "/mobile_purchase/puroduct_item_data?u=" + ProfileStore.ProfileDefaults.userPersonsId + "&os=1";


    /**
     * new ChatJavaScriptInterface
     */
    public ChatJavaScriptInterface(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
    }

    /**
     * JS~Android:アプリ閉じる
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void close() {
        // Calls from JavaScript arrive off the main thread, so the close request is handed to the
        // handler as a message.
        Message message = handler.obtainMessage(FINISH_ACTIVITY);
        handler.sendMessage(message);
    }

    /**
     * JS~Android:IDを取得する
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getId() {
        return ProfileStore.ProfileDefaults.userPersonsId;
    }



    /**
     * 決済イベントのコールバック
     */
    @SuppressWarnings({"unused"})
    @JavascriptInterface
    public void launchPurchaseFlow(final String skuId) {
        Message message = handler.obtainMessage(MESSAGE_JS_BILLING);
        Bundle data = new Bundle();
        // The SKU travels in the message's data bundle under the key "product_id".
        data.putString("product_id", skuId);
        message.setData(data);
        handler.sendMessage(message);
    }
}
