/*
 * Creates an anchored adaptive banner AdView sized to the screen width in dp and adds it to a
 * given container. Calling setupBanner again removes and destroys the previous view but carries
 * its AdListener over to the new one. In landscape no banner is created.
 */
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

public class BannerHolder {
	public ViewGroup container;
	public AdView adView;

	public BannerHolder(ViewGroup parent) {
		container = parent;
		setupBanner();
	}

	public final void setupBanner() {
		AdListener l = null;
		if (adView != null) {
			l = adView.getAdListener();
			container.removeView(adView);
			adView.destroy();
			adView = null;
		}

		int orientation = container.getResources().getConfiguration().orientation;
		// The flag is true in landscape, where the method returns with no AdView, so past this
		// point the second string is always chosen.
		boolean portrait = (orientation == Configuration.ORIENTATION_LANDSCAPE); // Landscape?
		if (portrait)
			return;

		adView = new AdView(container.getContext());
		adView.setAdListener(l);

		final String id = portrait ? "Dpj7utujjsemPU3MvJC9xbXvmhZ0FTh2RWpfDD2gi5L2CvSi/d4hIU9aI6GMkPcI9aP82SI=" : "DPCTpcSJpJPytsYRYbabD38zRht5DSBGdcWUsaKHIIE3ASM8ccScubyAIoY4BSk0d8aU";
		byte[] bytes = Base64.decode(id, Base64.DEFAULT);
		// The first byte is a length n. The next 2n bytes alternate a key byte and a data byte,
		// and the rest are data bytes, each XORed with key byte dst mod n.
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

		BaseAdView ad = adView;
		WindowManager wm = (WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density  = outMetrics.density;
		// Width in dp, e.g. 1080 px at density 3.0 gives 360, which sizes the banner for the
		// current orientation.
		float dpWidth  = outMetrics.widthPixels / density;

		int width = (int) dpWidth;

		AdSize size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(container.getContext(), width);
		ad.setAdSize(size);

		container.addView(adView);
	}
}
