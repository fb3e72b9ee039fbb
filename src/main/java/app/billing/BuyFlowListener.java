package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;

/**
 * The step that runs after BillingManager reports whether it is ready. On success it launches the
 * purchase flow for the product and leaves the final answer to the pending-purchase tracking. On
 * any failure it answers the caller at once.
 */
public final class BuyFlowListener implements BillingManager.Callback {

	public final BillingManager billingClient;
	public final BillingManager.Callback callback;
	public final Product params;
	public final Activity activity;

	public BuyFlowListener(BillingManager billingClient, BillingManager.Callback callback, Product params, Activity activity) {
		this.billingClient = billingClient;
		this.callback = callback;
		this.params = params;
		this.activity = activity;
	}

	@Override
	public final void onResult(BillingManager.Status result) {
		BillingManager saved$billingClient = billingClient;
		BillingManager.Callback saved$callback = callback;
		Product n = params;
		Activity activity = this.activity;

		BillingManager.Status status = result;

		// A status other than SUCCESS is passed on unchanged, and no flow is started.
		if (status != BillingManager.Status.SUCCESS) {
			saved$billingClient.deliverResult(saved$callback, status);
			return;
		}

		BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(n.skuDetails).build();
		BillingResult billingResult4 = saved$billingClient.client.launchBillingFlow(activity, flowParams);
		// A response code other than 0 (OK) means the flow did not open, which is reported as
		// ERROR.
		if (billingResult4.getResponseCode() != 0) {
			saved$billingClient.deliverResult(saved$callback, BillingManager.Status.ERROR);
			return;
		}
		// No result is sent here. The callback is stored with the product so it can be answered
		// once the purchase outcome is known.
		saved$billingClient.pendingPurchases.register(n, saved$callback);
	}
}
