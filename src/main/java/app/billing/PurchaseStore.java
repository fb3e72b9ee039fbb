/*
 * A static map from product id to purchase, filled by BillingManager; every method is synchronized
 * on the class.
 */
package app.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store reported as owned, by product id.
 */
public final class PurchaseStore {

	private static final Map<String, PurchaseInfo> purchases = new HashMap<>();

	public static synchronized PurchaseInfo find(String sku) {
		return purchases.get(sku);
	}

	static synchronized void put(PurchaseInfo purchase) {
		// A purchase that covers several ids is stored once under each id.
		for (String sku : purchase.purchase.getSkus()) {
			purchases.put(sku, purchase);
		}
	}

	static synchronized void clear() {
		purchases.clear();
	}
}
