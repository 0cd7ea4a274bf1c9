package r0;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;

import java.util.List;

/**
 * Stand-in for the Google Play Billing library's listener of a product details query, which no
 * registry here serves.
 */
public interface ProductDetailsResponseListener {

    void a(d_2 billingResult, List<e_2> productDetailsList);
}
