/*
 * Shows the pro-upgrade screen, hiding each feature row the user already holds as a gift, and logs
 * one analytics event per creation; purchases are re-queried on every resume, and purchasePro
 * starts billing for the pro SKU.
 */
package com.bridemex.radarbot;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bridemex.radars_uk_free.R;

import app.radar.BaseActivity;
import app.radar.PrefsHelper;
import app.billing.BillingManager;

public class  GoProActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pro_version);
		
		// The listener gets this activity, so it can reach its package-visible methods such as
		// purchasePro.
		findViewById(R.id.updateToProButton).setOnClickListener(new UpgradeClickListener(this));

		// Hide the features the user already received as a gift
		if(PrefsHelper.instance.hasGift(this, "gift_bt_auto_connect"))
			findViewById(R.id.btAutoConnectLayout).setVisibility(View.GONE);

		if(PrefsHelper.instance.hasGift(this, "gift_background_alerts"))
			findViewById(R.id.backgroundAlertsLayout).setVisibility(View.GONE);

		if(PrefsHelper.instance.hasGift(this, "gift_night_themes"))
			findViewById(R.id.nightThemesLayout).setVisibility(View.GONE);

		if(PrefsHelper.instance.hasGift(this, "gift_free_updates"))
			findViewById(R.id.freeUpdatesLayout).setVisibility(View.GONE);

		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
		// Logging happens only when an analytics instance was returned.
		if(analytics != null)
			analytics.logEvent("showGoProActivity", null );
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Running this on resume rather than creation also re-checks purchases when the screen
		// returns to the foreground.
		queryPurchases();
	}

	private void queryPurchases()
	{
		BillingManager.queryPurchases( new QueryListener(this) );
	}

	final void purchasePro()
	{
		// The product ID is read from a string resource.
		BillingManager.purchase(this, getString(R.string.sku_pro_upgrade), new PurchaseListener(this) );
	}
}
