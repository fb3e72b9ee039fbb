// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener
// (Play Billing Library 5), which needs the Play Store.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
