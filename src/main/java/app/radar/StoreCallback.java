/*
 * Completes a product query for one key: on SUCCESS it caches the product in AppUtils.products
 * under that key, logs its description and price when debug flags are on, and passes it to the
 * listener.
 */
package app.radar;

import app.billing.Product;
import app.billing.BillingManager;
import app.core.util.Consumer;
import app.core.util.Logger;
import app.text.util.Helpers;

public final class StoreCallback implements BillingManager.Callback {
    public final Product result;
    public final String key;
    public final Consumer listener;

    public StoreCallback(Product result, String key, Consumer listener) {
        this.result = result;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public final void onResult(BillingManager.Status result) {
        Product r = this.result;
        String key = this.key;
        Consumer listener = this.listener;
        boolean success = result == BillingManager.Status.SUCCESS;
        Product storeResult = null;
        if (success) {
            AppUtils.products.put(key, r);
            if (DebugFlags.enabled) {
                Logger.debug("STORE", Helpers.newBuilderOfPair(key, ": ")
                        .append(r.skuDetails.getDescription())
                        .append(" (")
                        .append(r.skuDetails.getPrice())
                        .append(")")
                        .toString()
                );
            }
            storeResult = r;
        }

        // Any other status gives the listener null, so null means failure to it; a null listener
        // is skipped.
        if (listener != null) {
            listener.accept(storeResult);
        }
    }
}
