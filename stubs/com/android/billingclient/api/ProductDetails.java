// Stand-in for the Play Billing library (com.android.billingclient.api, 7.x shapes): a product offered for sale; a subscription carries one offer.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    /** Null for one-time products, as in the real library. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            return Collections.singletonList(new SubscriptionOfferDetails(productId + "-offer"));
        }
        return null;
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
