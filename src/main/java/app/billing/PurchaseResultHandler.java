package app.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Maps a billing library result onto the stored callback: code 0 gives SUCCESS and any other code
 * gives ERROR. The result is sent through the shared BillingManager instance.
 */
public final class PurchaseResultHandler {

	public final PurchaseInfo purchase;
	public final BillingManager.Callback callback;

	public PurchaseResultHandler(PurchaseInfo purchase, BillingManager.Callback callback) {
		this.purchase = purchase;
		this.callback = callback;
	}

	public final void handleResult(BillingResult f) {
		BillingManager.Callback saved$callback = callback;
		if (f.getResponseCode() != 0) {
			// This depends on BillingManager.instance already being set, otherwise it throws.
			BillingManager.instance.deliverResult(saved$callback, BillingManager.Status.ERROR);
		} else {
			BillingManager.instance.deliverResult(saved$callback, BillingManager.Status.SUCCESS);
		}
	}
}
