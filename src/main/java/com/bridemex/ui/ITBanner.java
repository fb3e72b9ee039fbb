/*
 * Wraps one Google Mobile Ads banner in a FrameLayout and picks its ad unit id from string
 * resources by the current orientation. Every constructor builds the banner at once. refresh
 * removes and destroys the old banner, then builds a new one that keeps its listener; callers must
 * call loadAd again after it.
 */
package com.bridemex.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bridemex.radars_uk_free.R;

/**
 * ITBanner is a banner container that (re)creates its ad view
 * with the ad unit id matching the current orientation.
 */
public class ITBanner extends FrameLayout {
	
	/**
	 * The container's only ad child; refresh replaces it, so outside references to an earlier view
	 * go stale.
	 */
	private AdView adView;
	
	public ITBanner(Context context) {
		super(context);
		init();
	}
	public ITBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public ITBanner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ITBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		recreateAdView();
	}
	
	private void recreateAdView() {
		// Stays null on first creation, so a new view gets a listener only when an old one
		// existed.
		AdListener adListener = null;
		if (adView != null) {
			// keep the listener and release the old ad view
			adListener = adView.getAdListener();
			removeView(adView);
			adView.destroy();
		}
		adView = new AdView(getContext());
		adView.setAdListener(adListener);
		// Anything but landscape, including undefined orientation, falls to the portrait id.
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (landscape)
			adView.setAdUnitId(getContext().getString(R.string.banner_lanscape_id));
		else
			adView.setAdUnitId(getContext().getString(R.string.banner_id));
		adView.setAdSize(AdSize.SMART_BANNER);
		addView(adView);
	}
	
	public void destroy() {
		if (adView != null) {
			removeView(adView);
			adView.destroy();
		}
	}
	
	/**
	 * Set on the current view; refresh copies it onto the replacement.
	 */
	public void setAdListener(AdListener adListener) {
		adView.setAdListener(adListener);
	}
	
	public void loadAd(AdRequest adRequest) {
		adView.loadAd(adRequest);
	}
	
	public void refresh() {
		recreateAdView();
	}
	
}
