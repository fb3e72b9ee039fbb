package com.bridemex.radarbot;

import com.bridemex.radars_uk_free.R;

import app.billing.BillingManager;
import app.radar.AppUtils;

/**
 * The store's owned purchases, asked for each time the Pro screen shows: when the upgrade is
 * already bought the app turns pro and the screen closes.
 */
public final class QueryListener implements BillingManager.Callback
{
	public final GoProActivity activity;

	public QueryListener(GoProActivity activity)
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
