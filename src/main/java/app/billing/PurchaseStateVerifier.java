package app.billing;

/**
 * Checks a reported success against the stored purchase record. It only passes SUCCESS through
 * when the product's sku is found and its state is PURCHASED.
 */
public final class PurchaseStateVerifier implements BillingManager.Callback {

	public final Product params;
	public final BillingManager.Callback callback;

	public PurchaseStateVerifier(Product params, BillingManager.Callback callback) {
		this.params = params;
		this.callback = callback;
	}

	@Override
	public final void onResult(BillingManager.Status t) {
		Product saved$params = params;
		PurchaseInfo purchase;
		BillingManager.Callback saved$callback = callback;
		// Failure statuses skip the lookup and reach the callback unchanged. For example, SUCCESS
		// with no stored record becomes ERROR.
		if(t == BillingManager.Status.SUCCESS)
		if((purchase = PurchaseStore.find(saved$params.sku)) == null
		|| purchase.state != PurchaseInfo.State.PURCHASED) {
			t = BillingManager.Status.ERROR;
		}
		saved$callback.onResult(t);
	}
}
