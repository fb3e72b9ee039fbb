package app.radar;

import app.billing.Product;
import app.billing.StoreManager;
import app.core.util.Consumer;
import app.core.util.Logger;
import app.text.util.Helpers;

public final class StoreCallback implements StoreManager.Listener {
    public final Product result;
    public final String key;
    public final Consumer listener;

    public StoreCallback(Product result, String key, Consumer listener) {
        this.result = result;
        this.key = key;
        this.listener = listener;
    }

    /**
     * On SUCCESS the product is cached under key and handed to the listener. Any other result
     * sends null instead. A null listener is skipped.
     */
    @Override
    public final void onResult(StoreManager.Result result) {
        Product r = this.result;
        String key = this.key;
        Consumer listener = this.listener;
        boolean success = result == StoreManager.Result.SUCCESS;
        Product storeResult = null;
        if (success) {
            AppUtils.products.put(key, r);
            if (DebugFlags.enabled) {
                // Debug-only line shaped as "key: description (price)".
                Logger.debug("STORE", Helpers.newBuilderOfPair(key, ": ")
                        .append(r.details.json.optString("description"))
                        .append(" (")
                        .append(r.details.json.optString("price"))
                        .append(")")
                        .toString()
                );
            }
            storeResult = r;
        }

        if (listener != null) {
            listener.accept(storeResult);
        }
    }
}
