// Stand-in for com.android.billingclient.api.PurchasesResponseListener
// (Play Billing Library 5), which needs the Play Store.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
