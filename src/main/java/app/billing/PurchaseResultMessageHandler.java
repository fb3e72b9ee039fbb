package app.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Does the same as PurchaseResultHandler for results that come with a message string. Only the
 * response code decides SUCCESS or ERROR, and the string is ignored.
 */
public final class PurchaseResultMessageHandler {

	public final PurchaseInfo purchase;
	public final BillingManager.Callback callback;

	public PurchaseResultMessageHandler(PurchaseInfo purchase, BillingManager.Callback callback) {
		this.purchase = purchase;
		this.callback = callback;
	}

	public final void handleResultMessage(BillingResult f, String s) {
		BillingManager.Callback saved$callback = callback;
		if (f.getResponseCode() != 0) {
			BillingManager.instance.deliverResult(saved$callback, BillingManager.Status.ERROR);
		} else {
			BillingManager.instance.deliverResult(saved$callback, BillingManager.Status.SUCCESS);
		}
	}
}
