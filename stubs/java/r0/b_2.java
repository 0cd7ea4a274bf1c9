package r0;

import com.android.billingclient.api.d_2;

/**
 * Stand-in for the Google Play Billing library's BillingClientStateListener (short name r0.b_2),
 * which no registry here serves.
 */
public interface b_2 {

    /** Setup finished with this result. */
    void a(d_2 billingResult);

    /** The connection to the store was lost. */
    void b();
}
