package r0;

/**
 * Stand-in for the Google Play Billing library's QueryPurchasesParams (short name r0.i_2), which
 * no registry here serves: the product type whose purchases are asked for.
 */
public class i_2 {

    public final String productType;

    private i_2(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        public i_2 a() {
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new i_2(productType);
        }
    }
}
