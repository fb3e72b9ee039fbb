package app.billing;

import com.android.billingclient.api.Purchase;

/**
 * A store purchase and its state. Only PURCHASED is paid; a pending purchase is not.
 */
public final class PurchaseInfo {

	public enum State { PURCHASED, PENDING }

	public final Purchase purchase;
	public final State state;

	public PurchaseInfo(Purchase purchase) {
		this.purchase = purchase;
		this.state = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? State.PURCHASED : State.PENDING;
	}
}
