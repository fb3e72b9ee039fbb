// Stand-in for com.android.billingclient.api.ConsumeResponseListener
// (Play Billing Library 5), which needs the Play Store.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
