package r0;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

/**
 * Stand-in for the Google Play Billing library's PurchasesUpdatedListener (short name r0.h_2),
 * which no registry here serves: told how each purchase flow ended.
 */
public interface h_2 {

    void a(d_2 billingResult, List<Purchase> purchases);
}
