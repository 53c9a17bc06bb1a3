// Stand-in for the Play Billing library (com.android.billingclient.api, 7.x shapes): the purchase-flow result (purchases may be null).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
