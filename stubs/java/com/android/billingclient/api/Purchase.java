package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Play Billing library's Purchase, which no registry here serves. Only
 * a_2.addTestPurchase makes one.
 */
public class Purchase {

    private final String originalJson;
    private final String signature;
    private final String packageName;
    private final List<String> products;
    private final String purchaseToken;
    final String productType;

    Purchase(String originalJson, String signature, String packageName, String productId,
             String purchaseToken, String productType) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.packageName = packageName;
        this.products = Collections.singletonList(productId);
        this.purchaseToken = purchaseToken;
        this.productType = productType;
    }

    /** The purchase as JSON, as the store gave it. */
    public String a() {
        return originalJson;
    }

    /** The package name of the app that bought it. */
    public String b() {
        return packageName;
    }

    /** The product ids bought. */
    public List<String> c() {
        return products;
    }

    /** The purchase token. */
    public String d() {
        return purchaseToken;
    }

    /** The signature of a(). */
    public String e() {
        return signature;
    }
}
