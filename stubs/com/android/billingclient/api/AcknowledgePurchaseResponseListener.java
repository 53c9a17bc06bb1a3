// Stand-in for the Play Billing library (com.android.billingclient.api, 7.x shapes): the answer to an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
