/*
 * Wraps one shared billing client for the app. connect builds it. querySkuDetails fills a cache
 * that buildProductList turns into the input for launchBillingFlow. Purchases, whether live or
 * from queryPendingPurchases, reach the registered PurchaseCallback only if they are not in
 * consumedPurchases. connect and setPurchaseCallback must come first, because billingClient starts
 * null and purchaseCallback is called without a check.
 */
package billing;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;

import java.util.ArrayList;
import java.util.List;

import pw.love.chat.MainActivity;

import r0.b_2;
import r0.d_2;
import r0.h_2;
import r0.i_2;

public class BillingManager implements h_2 {
    private static final BillingManager INSTANCE = new BillingManager();
    /**
     * Purchases to suppress from notifications; they are matched with List.contains, so by
     * Purchase equality.
     */
    List<Purchase> consumedPurchases = new ArrayList<>();

    public interface SkuDetailsCallback {
        void onResult(int responseCode);
    }

    public interface PurchaseHistoryCallback {
        void onResult(int responseCode);
    }

    private a_2 billingClient = null;
    private PurchaseCallback purchaseCallback;
    private final ArrayList<String> skuIds = new ArrayList<>();

    private List<Purchase> pendingPurchases = new ArrayList<>();
    private final List<e_2> skuDetails = new ArrayList<>();

    private BillingManager() {}

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    MainActivity activity;

    /**
     * Runs as the history callback of queryPendingPurchases; on result 0 it passes each fetched,
     * not yet consumed purchase to purchaseCallback, and on any other result it passes nothing.
     */
    private void notifyPendingPurchases(int result) {
        if (result == 0) {
            for (Purchase pdPurchase: pendingPurchases) {
                if (!consumedPurchases.contains(pdPurchase)) {
                    purchaseCallback.onPurchase(pdPurchase);
                }
            }
        }
    }

    private void onSkuDetails(SkuDetailsCallback skuDetailsCallback, com.android.billingclient.api.d_2 result, List skuDetailsList) {
        skuDetails.clear();
        skuDetails.addAll(skuDetailsList);
        skuDetailsCallback.onResult(result.a());
    }

    private void onPurchaseHistory(PurchaseHistoryCallback purchaseHistoryCallback, com.android.billingclient.api.d_2 result, List<Purchase> pendingPurchases) {
        this.pendingPurchases.addAll(pendingPurchases);
        purchaseHistoryCallback.onResult(result.a());
    }

    @Override
    public void a(com.android.billingclient.api.d_2 billingResult, List<Purchase> list) {
        if (billingResult.a() == 0 && list != null) {
            for (Purchase purchase : list) {
                if (!consumedPurchases.contains(purchase)) {
                    purchaseCallback.onPurchase(purchase);
                }
            }
        } else {
            billingResult.a();
        }
    }

    public void markAsConsumed(Purchase purchase) {
        consumedPurchases.add(purchase);
    }

    public void queryPendingPurchases() {
        queryPurchaseHistory(this::notifyPendingPurchases);
    }

    public ArrayList<String> getSkuIds() {
        return this.skuIds;
    }

    public List<c_2.b_2> buildProductList() {
        List<c_2.b_2> productList = new ArrayList<>();
        for (e_2 skuDetail: skuDetails) {
            productList.add(c_2.b_2.a().b(skuDetail).a());
        }
        return productList;
    }

    public void consumePurchase(Purchase purchase) {
        r0.c_2 consumeParams = r0.c_2.b().b(purchase.d()).a();
        d_2 consumeResponseListener = (billingResult, purchaseToken) -> {
            if (billingResult.a() == 0) {
                Log.e("CHAT", "onConsumeResponse success END!!");
            }
        };

        // The purchase is marked before the consume request is sent and whatever its outcome, so
        // it stays filtered out even if consumption fails; the contains check avoids duplicate
        // entries.
        if (!consumedPurchases.contains(purchase)) {
            markAsConsumed(purchase);
        }

        billingClient.a(consumeParams, consumeResponseListener);
    }

    public void connect(MainActivity activity) {
        try {
            this.activity = activity;
            // This instance, an h_2, is passed to the builder, which ties it to the a(...)
            // override above.
            billingClient = a_2.c(activity).b().c(this).a();
            billingClient.f(new b_2() {
                @Override
                public void a(com.android.billingclient.api.d_2 billingResult) {
                    int responseCode = billingResult.a();

                    // Nonzero setup results go to onSetupError, which is empty, so this class does
                    // not report them further.
                    if (responseCode != 0) {
                        onSetupError(responseCode);
                    }
                }

                @Override
                public void b() {

                }
            });
        } catch (Exception e) {
            // A setup exception is printed and swallowed, which can leave billingClient null for
            // later calls.
            e.printStackTrace();
        }
    }

    void onSetupError(int cause) {
    }

    /**
     * Expects a list from buildProductList and the activity stored by connect, and returns the
     * launch result's integer.
     */
    public int launchBillingFlow(List<c_2.b_2> productList) {
        c_2 billingFlowParams = c_2
                .a()
                .b(productList)
                .a();

        return billingClient
                .b(activity, billingFlowParams)
                .a();
    }

    /**
     * Queries one product id of type "inapp"; onSkuDetails replaces, rather than appends to,
     * skuDetails before the callback runs.
     */
    public void querySkuDetails(String skuId, SkuDetailsCallback skuDetailsCallback) {
        List<f_2.b_2> skuList = new ArrayList<>();
        skuList.add(
                f_2.b_2.a()
                        .b(skuId)
                        .c("inapp")
                        .a()
        );

        f_2.a_2 params
                = f_2.a();

        params.b(skuList);

        billingClient.d(
                params.a(),
                (billingResult, skuDetailsList) -> onSkuDetails(skuDetailsCallback, billingResult, skuDetailsList)
        );
    }

    /**
     * pendingPurchases is reset before the request so that onPurchaseHistory fills a fresh list.
     */
    public void queryPurchaseHistory(PurchaseHistoryCallback purchaseHistoryCallback) {
        pendingPurchases = new ArrayList<>();
        i_2 params =
                i_2.a()
                        .b("inapp")
                        .a();

        billingClient.e(params, (billingResult, pdPurchases) -> onPurchaseHistory(purchaseHistoryCallback, billingResult, pdPurchases));
    }

    public void setPurchaseCallback(PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }
}
