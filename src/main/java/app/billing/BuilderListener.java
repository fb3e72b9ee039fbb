package app.billing;

/**
 * Wraps a StringBuilder as a BillingManager callback whose onResult takes no action for any
 * status.
 */
public final class BuilderListener implements BillingManager.Callback {

	public final StringBuilder builder;

	public BuilderListener(StringBuilder stringBuilder) {
		this.builder = stringBuilder;
	}

	@Override
	public final void onResult(BillingManager.Status t) {
	}
}
