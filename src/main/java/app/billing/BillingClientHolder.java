package app.billing;

/**
 * Wraps a single BillingManager reference so it can be passed around.
 */
public final class BillingClientHolder {

	public final BillingManager client;

	public BillingClientHolder(BillingManager client) {
		this.client = client;
	}
}
