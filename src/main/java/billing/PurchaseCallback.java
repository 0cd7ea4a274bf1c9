/*
 * Receives each purchase that BillingManager forwards while it is not yet marked consumed.
 */
package billing;

import com.android.billingclient.api.Purchase;

public interface PurchaseCallback {
    void onPurchase(Purchase purchase);
}
