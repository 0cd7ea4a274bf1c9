/*
 * Collects the products a purchase flow is for, with no checks on the list: an empty list is
 * accepted here, while the Play Billing library's builder throws IllegalArgumentException for it.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play Billing library's BillingFlowParams (short name c_2; c_2.b_2 is
 * ProductDetailsParams), which no registry here serves: the products a purchase flow is for.
 */
public class c_2 {

    final List<b_2> productDetailsParams;

    private c_2(List<b_2> productDetailsParams) {
        this.productDetailsParams = productDetailsParams;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private final List<b_2> list = new ArrayList<>();

        public Builder b(List<b_2> productDetailsParamsList) {
            list.clear();
            list.addAll(productDetailsParamsList);
            return this;
        }

        public c_2 a() {
            return new c_2(new ArrayList<>(list));
        }
    }

    public static class b_2 {
        final e_2 productDetails;

        private b_2(e_2 productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private e_2 productDetails;

            public Builder b(e_2 productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public b_2 a() {
                if (productDetails == null) {
                    throw new NullPointerException("ProductDetails is required");
                }
                return new b_2(productDetails);
            }
        }
    }
}
