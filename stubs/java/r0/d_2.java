package r0;

/**
 * Stand-in for the Google Play Billing library's ConsumeResponseListener (short name r0.d_2),
 * which no registry here serves.
 */
public interface d_2 {

    void a(com.android.billingclient.api.d_2 billingResult, String purchaseToken);
}
