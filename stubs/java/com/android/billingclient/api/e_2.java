package com.android.billingclient.api;

/**
 * Stand-in for the Google Play Billing library's ProductDetails (short name e_2), which no registry
 * here serves: the product a purchase flow is launched for.
 */
public class e_2 {

    final String productId;
    final String productType;

    e_2(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }
}
