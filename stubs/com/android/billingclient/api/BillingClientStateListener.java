// Stand-in for the Play Billing library (com.android.billingclient.api, 7.x shapes): connection callbacks.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
