package r0;

/**
 * Stand-in for the Google Play Billing library's ConsumeParams (short name r0.c_2), which no
 * registry here serves: the token of the purchase to consume.
 */
public class c_2 {

    public final String purchaseToken;

    private c_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public c_2 a() {
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            return new c_2(purchaseToken);
        }
    }
}
