package com.bridemex.radarbot;

import android.view.View;

/**
 * The upgrade button of the Pro screen: starts the purchase.
 */
public final class UpgradeClickListener implements View.OnClickListener
{
	public final GoProActivity activity;

	public UpgradeClickListener(GoProActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.purchasePro();
	}
}
