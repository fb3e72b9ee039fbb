package ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.core.util.Logger;
import app.radar.DebugFlags;

import f.f.b.d.a.c;
import f.f.b.d.a.g_2;
import f.f.b.d.a.i_2;
import f.f.b.d.a.k_2;

public class BannerHolder {
	public ViewGroup container;
	public i_2 adView;

	public BannerHolder(ViewGroup parent) {
		container = parent;
		setupBanner();
	}

	public final void setupBanner() {
		c l = null;
		// Tearing down the previous banner keeps its listener, so the rebuilt view reports to the
		// same listener.
		if (adView != null) {
			l = adView.getAdListener();
			container.removeView(adView);
			adView.a();
			adView = null;
		}

		// In landscape the old banner is removed and no new one is added.
		int orientation = container.getResources().getConfiguration().orientation;
		boolean portrait = (orientation == Configuration.ORIENTATION_LANDSCAPE); // Landscape?
		if (portrait)
			return;

		adView = new i_2(container.getContext());
		adView.setAdListener(l);

		final String id = portrait ? "Dpj7utujjsemPU3MvJC9xbXvmhZ0FTh2RWpfDD2gi5L2CvSi/d4hIU9aI6GMkPcI9aP82SI=" : "DPCTpcSJpJPytsYRYbabD38zRht5DSBGdcWUsaKHIIE3ASM8ccScubyAIoY4BSk0d8aU";
		// Encoded layout: byte 0 holds a key length n, the next 2n bytes alternate key byte and
		// data byte, and every later byte is data. Each data byte is XORed with key[i % n], so the
		// result has length total - n - 1.
		byte[] bytes = Base64.decode(id, Base64.DEFAULT);
		int count = bytes[0];
		byte[] tmp = new byte[count];
		byte[] id2 = new byte[bytes.length-count-1];
		for(int src = 1, dst=0; dst < id2.length; src++, dst++) {
			if (dst < tmp.length)
				tmp[dst] = bytes[src++];
			id2[dst] = (byte)(bytes[src] ^ tmp[dst%tmp.length]);
		}

		String bannerId = new String(id2);
		if (DebugFlags.DEBUG) Logger.debug("*???* bannerId=", bannerId);
		adView.setAdUnitId(bannerId);

		k_2 ad = adView;
		WindowManager wm = (WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density  = outMetrics.density;
		// Width in dp, truncated to an int; for example, 1080 px at density 3.0 gives 360.
		float dpWidth  = outMetrics.widthPixels / density;

		int width = (int) dpWidth;

		// Screen height in dp, -1 if it cannot be read
		Context context = container.getContext();
		int screenHeight = -1;
		if (context != null) {
			Context appContext = context.getApplicationContext();
			Resources resources = (appContext != null ? appContext : context).getResources();
			if (resources != null) {
				DisplayMetrics metrics = resources.getDisplayMetrics();
				if (metrics != null && resources.getConfiguration() != null)
					screenHeight = Math.round(metrics.heightPixels / metrics.density);
			}
		}

		g_2 size;
		if (screenHeight == -1)
			size = g_2.q;
		else {
			// Height follows the banner aspect ratio of the width band, then is clamped between 50
			// and min(90, 15% of screen height). The floor of 50 wins when that cap is lower.
			// Example: 360 dp wide and 640 dp tall gives 360/320*50 = 56, with a cap of min(90,
			// 96) = 90, so 56.
			int maxHeight = Math.min(90, Math.round(screenHeight * 0.15f));
			int height;
			if (width > 655) {
				height = Math.round(width / 728f * 90);
			} else if (width > 632) {
				height = 81;
			} else if (width > 526) {
				height = Math.round(width / 468f * 60);
			} else if (width > 432) {
				height = 68;
			} else {
				height = Math.round(width / 320f * 50);
			}
			height = Math.max(Math.min(height, maxHeight), 50);
			size = new g_2(width, height);
		}
		size.d = true;
		ad.setAdSize(size);

		container.addView(adView);
	}
}
