package app.billing;

import f.b.a.a.f_2;

public final class PurchaseResultMessageHandler {

	public final PurchaseInfo purchase;
	public final BillingManager.Callback callback;

	public PurchaseResultMessageHandler(PurchaseInfo purchase, BillingManager.Callback callback) {
		this.purchase = purchase;
		this.callback = callback;
	}

	/**
	 * The message s does not affect the outcome; only code 0 counts as success.
	 */
	public final void handleResultMessage(f_2 f, String s) {
		BillingManager.Callback saved$callback = callback;
		if (f.a_8 != 0) {
			BillingManager.instance.deliverResult(saved$callback, BillingManager.Status.ERROR);
		} else {
			BillingManager.instance.deliverResult(saved$callback, BillingManager.Status.SUCCESS);
		}
	}
}
