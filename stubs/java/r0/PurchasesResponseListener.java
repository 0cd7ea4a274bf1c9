package r0;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

/**
 * Stand-in for the Google Play Billing library's listener of a purchases query, which no registry
 * here serves.
 */
public interface PurchasesResponseListener {

    void a(d_2 billingResult, List<Purchase> purchases);
}
