// Stand-in for com.android.billingclient.api.Purchase (Play Billing Library 5), which needs the
// Play Store. A purchase as the store's JSON plus its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        if (json.has("productId")) {
            skus.add(json.optString("productId"));
        }
        return skus;
    }

    /** As in the library: the store's state 4 is pending, anything else purchased. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }
}
