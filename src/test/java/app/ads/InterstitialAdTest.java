/*
 * Loads an interstitial that the ad library reports as unfilled. It checks that the listener hears
 * just the failure with the no-fill code and that the ad stays unloaded with no response id. It
 * also checks that asking the app to show an interstitial reports that nothing was shown.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.radar.AppUtils;

/** The ads stand-in never fills: a caller waiting on an interstitial hears the failure and goes on. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    @After
    public void forgetAd() {
        // The interstitial slot is static, so it is cleared after each test.
        AppUtils.interstitialAd = null;
    }

    @Test
    public void interstitialThatDoesNotFillLetsTheFlowGoOn() {
        List<String> events = new ArrayList<>();
        InterstitialAd ad = new InterstitialAd(RuntimeEnvironment.getApplication());
        ad.adUnitId = "";
        ad.listener = new AdCallback() {
            @Override public void onLoaded() { events.add("loaded"); }
            @Override public void onFailed(int error) { events.add("failed " + error); }
        };
        // The ad is registered as the app's interstitial so that the showInterstitial call at the
        // end finds this ad.
        AppUtils.interstitialAd = ad;

        ad.load(new AdRequest.Builder().build());
        // The failure is delivered on the main looper, so the looper is drained before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("failed " + LoadAdError.NO_FILL), events);
        assertFalse(ad.loaded);
        assertNull(ad.getResponseId());
        // Nothing to show, so the caller goes on without waiting for a close
        assertFalse(AppUtils.showInterstitial(true, new AdCallback()));
    }
}
