package com.android.billingclient.api;

/**
 * Stand-in for the Google Play Billing library's BillingResult (short name d_2), which no registry
 * here serves: the response code of one call.
 */
public class d_2 {

    private final int responseCode;

    public d_2(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The response code, BillingClient.BillingResponseCode. */
    public int a() {
        return responseCode;
    }
}
