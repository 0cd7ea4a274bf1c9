package com.android.billingclient.api;

/**
 * Stand-in for the Google Play Billing library's client, which no registry here serves. The
 * working client is its subclass a_2, the short name BillingManager imports; this class holds the
 * response codes by their readable names.
 */
public abstract class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }
}
