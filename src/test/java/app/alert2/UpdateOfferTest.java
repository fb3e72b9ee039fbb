/*
 * Opens the free version's database update offer on a bare BaseActivity and checks each of its
 * three ways out. Setup clears the static dialog queue, starts Firebase, sets a MainActivity
 * instance and queues an update task that just counts its runs, so the offer is showing when each
 * test begins. Teardown resets those statics and the license. Each choice is judged by the update
 * count and the license state.
 */
package app.alert2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.bridemex.radarbot.MainActivity;
import com.bridemex.radars_uk_free.R;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads.reward.RewardedAdManager;
import app.radar.AppUtils;
import app.radar.BaseActivity;
import app.ui.dialog.CustomAlertDialog;
import testsupport.TestSupport;

/**
 * The database update offer (remote config update_ads_mode "none" by default): buy Pro, update
 * now, or watch a video. The ads stand-in never fills and the store stand-in takes no payment
 * unless a test sets a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateOfferTest {

    /**
     * Counts update runs, and because it lives on the test object it survives the activity's
     * recreation.
     */
    private final AtomicInteger updates = new AtomicInteger();
    private BaseActivity host;
    private ActivityController<BaseActivity> screen;

    @Before
    public void showOffer() {
        // A dialog left by an earlier test class would queue the offer behind it
        CustomAlertDialog.currentDialog = null;
        CustomAlertDialog.pendingDialogs.clear();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        screen = Robolectric.buildActivity(BaseActivity.class).setup();
        host = screen.get();
        // The MainActivity is built but not set up; only its instance is assigned, for code that
        // reads MainActivity.instance.
        MainActivity.instance = Robolectric.buildActivity(MainActivity.class).get();
        // The settings row "update database" of the free version
        AppUtils.startTask(updates::incrementAndGet, 1);
        idle();
    }

    @After
    public void backToFree() throws Exception {
        MainActivity.instance = null;
        CustomAlertDialog.currentDialog = null;
        CustomAlertDialog.pendingDialogs.clear();
        RewardedAdManager.instance = null;
        AppUtils.interstitialAd = null;
        TestSupport.backToFree();
    }

    private static void idle() {
        // Advances the main looper by 500 ms and runs whatever comes due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private UpdateDialogFragment offer() {
        // The offer is taken to be the host's first fragment.
        return (UpdateDialogFragment) host.getSupportFragmentManager().getFragments().get(0);
    }

    private CustomAlertDialog dialog() {
        return (CustomAlertDialog) offer().getDialog();
    }

    @Test
    public void theUpdateLinkAndTheStartPromptOfTheFreeVersionGoThroughTheOffer() {
        offer().dismiss();
        // Runs the removal now, so the offer found below is a new one shown by the update action.
        host.getSupportFragmentManager().executePendingTransactions();
        new app.radar.UpdateDatabaseAction(MainActivity.instance).accept(null);
        idle();

        assertTrue(host.getSupportFragmentManager().getFragments().get(0) instanceof UpdateDialogFragment);
    }

    @Test
    public void updateNowRunsTheUpdate() {
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        assertEquals(1, updates.get());
    }

    @Test
    public void afterARotationUpdateNowStillRunsTheUpdate() {
        // recreate swaps in a new activity, so host is replaced, and the restored offer's button
        // must still reach the update task queued before.
        host = screen.recreate().get();
        idle();
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        assertEquals(1, updates.get());
    }

    @Test
    public void buyProThatTheStoreRefusesLeavesTheAppFreeAndNotUpdated() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // With no payment taken, the license stays free, and buying does not run the update
        // either.
        assertTrue(AppUtils.license.isFree());
        assertEquals(0, updates.get());
    }

    @Test
    public void buyProThatATestSetsUnlocksTheApp() {
        // A purchase of the Pro SKU is set before the tap, so the store answers with it.
        BillingClient.setTestPurchase(host.getString(R.string.sku_pro_upgrade));

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(AppUtils.license.isFree());
        // Turning pro also turns ads off.
        assertFalse(AppUtils.adsCondition.isEnabled());
    }

    @Test
    public void videoThatDoesNotFillFallsBackToAnInterstitialThatDoesNotFillAndTheUpdateRuns() {
        UpdateDialogFragment offer = offer();
        // The listener is called directly with the neutral button value, so the rewarded path runs
        // without the dialog's own button.
        new ShowRewardedVideoListener(offer).onClick(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(offer.waitDialog.isShowing());

        idle();

        // Once the rewarded ad and the interstitial have both failed, the wait dialog closes and
        // the update runs once.
        assertFalse(offer.adLoader.loaded);
        assertNull(offer.interstitial.ad);
        assertFalse(offer.waitDialog.isShowing());
        assertEquals(1, updates.get());
    }
}
