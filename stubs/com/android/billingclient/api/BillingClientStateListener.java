// Stand-in for com.android.billingclient.api.BillingClientStateListener
// (Play Billing Library 5), which needs the Play Store.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
