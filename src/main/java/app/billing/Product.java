package app.billing;

import com.android.billingclient.api.SkuDetails;

/**
 * A store product: its id, how it is used up, its store type and, once looked up, its store
 * details.
 */
public final class Product {

	public final String sku;
	public final BillingManager.ProductType type;
	public final BillingManager.SkuType skuType;
	public SkuDetails skuDetails;

	public Product(String sku, BillingManager.ProductType type, BillingManager.SkuType skuType) {
		this.sku = sku;
		this.type = type;
		this.skuType = skuType;
	}
}
