/*
 * Exercises the Pro upgrade screen against the billing client used in tests. One test shows the
 * screen to a free user and checks which feature rows it lists, hiding those already gifted.
 * Another clicks upgrade with no test purchase set and checks that nothing changes. A third sets a
 * purchase for the Pro SKU and checks that the license, ads, Go Pro entry, feature gates and a
 * ProUpgradeMessage broadcast all follow, and that the screen closes. After each test,
 * TestSupport.backToFree returns the shared license state to free.
 */
package com.bridemex.radarbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.idle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.bridemex.radars_uk_free.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import app.radar.AppUtils;
import app.radar.PrefsHelper;
import testsupport.TestSupport;

/** The Pro screen over the store stand-in, which takes no payment unless a test sets a purchase. */
@RunWith(RobolectricTestRunner.class)
public class GoProActivityTest {

    /**
     * The license and gate state is static, so a purchase made in one test would otherwise carry
     * into the next.
     */
    @After
    public void backToFree() throws Exception {
        TestSupport.backToFree();
    }

    /**
     * Registers on the LocalBroadcastManager for the given context and returns a counter that
     * rises once for each ProUpgradeMessage received.
     */
    private static AtomicInteger countUpgrades(Context context) {
        AtomicInteger upgrades = new AtomicInteger();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                upgrades.incrementAndGet();
            }
        }, new IntentFilter("ProUpgradeMessage"));
        return upgrades;
    }

    @Test
    public void unpaidShowsTheUpgradeAndTheFeaturesNotGifted() {
        Context context = RuntimeEnvironment.getApplication();
        // Gifting the night themes is what makes their row GONE below while the rows for features
        // not gifted stay VISIBLE.
        PrefsHelper.setGift(context, "gift_night_themes", true);

        GoProActivity activity = Robolectric.buildActivity(GoProActivity.class).setup().get();
        idle();

        assertFalse(activity.isFinishing());
        assertTrue(AppUtils.license.isFree());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.updateToProButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btAutoConnectLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backgroundAlertsLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.freeUpdatesLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nightThemesLayout).getVisibility());
        // Only the night themes were gifted, so the background alerts gate stays locked.
        assertFalse(PrefsHelper.featureGate.isUnlocked(context, "gift_background_alerts"));
    }

    @Test
    public void purchaseTheStoreRefusesLeavesTheAppFree() {
        GoProActivity activity = Robolectric.buildActivity(GoProActivity.class).setup().get();
        AtomicInteger upgrades = countUpgrades(activity);

        // No test purchase is set here, so the click ends without a purchase.
        activity.findViewById(R.id.updateToProButton).performClick();
        idle();

        assertTrue(AppUtils.license.isFree());
        // The ads and the Go Pro entry both stay enabled, and no upgrade broadcast is sent.
        assertTrue(AppUtils.adsCondition.isEnabled());
        assertTrue(AppUtils.goPro.isEnabled());
        assertEquals(0, upgrades.get());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void purchaseATestSetsUnlocksTheFeatures() {
        GoProActivity activity = Robolectric.buildActivity(GoProActivity.class).setup().get();
        AtomicInteger upgrades = countUpgrades(activity);
        idle();
        assertTrue(AppUtils.license.isFree());

        // The test purchase is set for the same SKU string the screen uses, so the click completes
        // as a purchase of the Pro upgrade.
        BillingClient.setTestPurchase(activity.getString(R.string.sku_pro_upgrade));
        activity.findViewById(R.id.updateToProButton).performClick();
        idle();

        assertFalse(AppUtils.license.isFree());
        assertFalse(AppUtils.adsCondition.isEnabled());
        assertFalse(AppUtils.goPro.isEnabled());
        // Exactly one upgrade broadcast is sent, and the screen finishes itself.
        assertEquals(1, upgrades.get());
        assertTrue(activity.isFinishing());
        // After the purchase, both gates are unlocked, including night themes, which this test
        // never gifted.
        assertTrue(PrefsHelper.featureGate.isUnlocked(activity, "gift_background_alerts"));
        assertTrue(PrefsHelper.featureGate.isUnlocked(activity, "gift_night_themes"));
    }
}
