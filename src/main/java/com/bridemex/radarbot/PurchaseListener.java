package com.bridemex.radarbot;

import com.bridemex.radars_uk_free.R;

import app.billing.BillingManager;
import app.radar.AppUtils;

/**
 * The store's answer to the Pro screen's purchase: once bought, the app turns pro and the screen
 * closes. A refused or failed purchase leaves the app as it was.
 */
public final class PurchaseListener implements BillingManager.Callback
{
	public final GoProActivity activity;

	public PurchaseListener(GoProActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onResult(BillingManager.Status status)
	{
		if (status == BillingManager.Status.SUCCESS
				&& AppUtils.applyPurchase(activity, activity.getString(R.string.sku_pro_upgrade)))
			activity.finish();
	}
}
