// Stand-in for the Play Billing library (com.android.billingclient.api, 7.x shapes): the answer to a product-details query.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
