package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import r0.ProductDetailsResponseListener;
import r0.PurchasesResponseListener;
import r0.b_2;
import r0.h_2;
import r0.i_2;

/**
 * Stand-in for the Google Play Billing library's client (BillingClient, imported under the short
 * name a_2), which no registry here serves. There is no store behind it and it answers unpaid: it
 * connects, lists any product asked for, and runs a purchase flow that ends with USER_CANCELED and
 * no purchase. Only a test's own call to addTestPurchase makes a purchase exist; such a purchase
 * is owned until consumed, is reported by queries, and is what a flow for its product returns.
 * Every listener is called on the main thread, as the library does.
 */
public class a_2 extends BillingClient {

    /** Purchases owned and not yet consumed, shared by every client as the store account is. */
    private static final List<Purchase> owned = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final h_2 purchasesUpdatedListener;
    private boolean connected;

    private a_2(h_2 purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder c(Context context) {
        return new Builder();
    }

    public static class Builder {
        private h_2 listener;

        /** Pending purchases are accepted; there is nothing else to enable. */
        public Builder b() {
            return this;
        }

        public Builder c(h_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new a_2(listener);
        }
    }

    /** Test hook, called by tests only: the store account now owns one purchase of productId. */
    public static Purchase addTestPurchase(Context context, String productId) {
        String token = UUID.randomUUID().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "TEST." + token);
            json.put("packageName", context.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // No signing key exists here: the purchase carries a placeholder in place of a signature.
        Purchase purchase = new Purchase(json.toString(), "UNSIGNED-TEST-PURCHASE", context.getPackageName(), productId, token, "inapp");
        synchronized (owned) {
            owned.add(purchase);
        }
        return purchase;
    }

    /** Test hook, called by tests only: the store account owns nothing again. */
    public static void clearTestPurchases() {
        synchronized (owned) {
            owned.clear();
        }
    }

    /** startConnection: the client connects at once and tells the listener OK. */
    public void f(b_2 listener) {
        connected = true;
        mainHandler.post(() -> listener.a(new d_2(BillingResponseCode.OK)));
    }

    /** queryProductDetailsAsync: every product asked for is listed. */
    public void d(f_2 params, ProductDetailsResponseListener listener) {
        if (!connected) {
            mainHandler.post(() -> listener.a(new d_2(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>()));
            return;
        }
        List<e_2> details = new ArrayList<>();
        for (f_2.b_2 product : params.products) {
            details.add(new e_2(product.productId, product.productType));
        }
        mainHandler.post(() -> listener.a(new d_2(BillingResponseCode.OK), details));
    }

    /** queryPurchasesAsync: the owned, unconsumed purchases of the type asked for. */
    public void e(i_2 params, PurchasesResponseListener listener) {
        if (!connected) {
            mainHandler.post(() -> listener.a(new d_2(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>()));
            return;
        }
        List<Purchase> result = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.productType.equals(params.productType)) {
                    result.add(purchase);
                }
            }
        }
        mainHandler.post(() -> listener.a(new d_2(BillingResponseCode.OK), result));
    }

    /**
     * launchBillingFlow: the flow starts (OK is returned) and ends through the purchases listener:
     * with the owned purchase of the product when a test added one, else USER_CANCELED and no
     * purchases.
     */
    public d_2 b(Activity activity, c_2 params) {
        if (!connected) {
            return new d_2(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (params.productDetailsParams.isEmpty()) {
            return new d_2(BillingResponseCode.DEVELOPER_ERROR);
        }
        String productId = params.productDetailsParams.get(0).productDetails.productId;
        Purchase bought = null;
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.c().contains(productId)) {
                    bought = purchase;
                }
            }
        }
        final Purchase result = bought;
        mainHandler.post(() -> {
            if (result == null) {
                purchasesUpdatedListener.a(new d_2(BillingResponseCode.USER_CANCELED), null);
            } else {
                List<Purchase> list = new ArrayList<>();
                list.add(result);
                purchasesUpdatedListener.a(new d_2(BillingResponseCode.OK), list);
            }
        });
        return new d_2(BillingResponseCode.OK);
    }

    /** consumeAsync: the purchase with the token is no longer owned. */
    public void a(r0.c_2 params, r0.d_2 listener) {
        int code;
        if (!connected) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            code = BillingResponseCode.ITEM_NOT_OWNED;
            synchronized (owned) {
                for (int i = 0; i < owned.size(); i++) {
                    if (owned.get(i).d().equals(params.purchaseToken)) {
                        owned.remove(i);
                        code = BillingResponseCode.OK;
                        break;
                    }
                }
            }
        }
        final int result = code;
        mainHandler.post(() -> listener.a(new d_2(result), params.purchaseToken));
    }
}
