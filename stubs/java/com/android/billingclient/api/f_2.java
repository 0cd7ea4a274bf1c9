/*
 * Collects the products a details query asks for; the builder here accepts an empty list or
 * products of mixed types, while the Play Billing library's builder throws
 * IllegalArgumentException for either.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play Billing library's QueryProductDetailsParams (short name f_2;
 * f_2.a_2 is its Builder, f_2.b_2 its Product), which no registry here serves: the products asked
 * for.
 */
public class f_2 {

    final List<b_2> products;

    private f_2(List<b_2> products) {
        this.products = products;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private final List<b_2> products = new ArrayList<>();

        public a_2 b(List<b_2> productList) {
            products.clear();
            products.addAll(productList);
            return this;
        }

        public f_2 a() {
            return new f_2(new ArrayList<>(products));
        }
    }

    public static class b_2 {
        final String productId;
        final String productType;

        private b_2(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String productId;
            private String productType;

            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder c(String productType) {
                this.productType = productType;
                return this;
            }

            public b_2 a() {
                if (productId == null || productType == null) {
                    throw new IllegalArgumentException("Product id and type are required");
                }
                return new b_2(productId, productType);
            }
        }
    }
}
