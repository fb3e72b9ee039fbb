/*
 * Dialog button handler in the update dialog that tries an interstitial first and falls back to a
 * rewarded video. When showInterstitial reports that it showed one, nothing more happens here and
 * InterstitialDismissListener takes over. Otherwise the cached interstitial is cleared, the
 * fragment's wait dialog is shown and the shared RewardedAdManager is created if missing. The
 * fragment and the manager are then linked to each other, and a load starts unless the manager is
 * already loaded.
 */
package app.alert2;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.bridemex.radarbot.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

import app.ads.reward.RewardedAdManager;
import app.core.util.Logger;
import app.radar.AppUtils;
import app.radar.DebugFlags;

public final class ShowRewardedVideoListener implements DialogInterface.OnClickListener {
    public final UpdateDialogFragment owner;

    public ShowRewardedVideoListener(UpdateDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UpdateDialogFragment fragment = this.owner;
        AppUtils.logStat("", false);
        // With no MainActivity instance the interstitial is not attempted, so the rewarded path
        // runs.
        boolean showRewarded = MainActivity.instance != null ? !AppUtils.showInterstitial(false, new InterstitialDismissListener(fragment)) : true;
        if (showRewarded) {
            boolean debug = DebugFlags.DEBUG;
            if (debug) {
                Log.d("+++ MAIN INT", "cancelMainInterstitial");
            }

            AppUtils.interstitialAd = null;
            if (debug) {
                Logger.debug(UpdateDialogFragment.TAG, "Loading rewarded video...");
            }

            (fragment.waitDialog = fragment.new WaitDialog(fragment.getContext())).show();
            Context context = fragment.getContext();
            if (RewardedAdManager.instance == null) {
                synchronized (RewardedAdManager.LOCK) {
                    RewardedAdManager.instance = new RewardedAdManager(context);
                }
            }

            RewardedAdManager manager = RewardedAdManager.instance;
            fragment.adLoader = manager;
            // The listener is set before the load starts, so the fragment's rewardedListener
            // receives the load result.
            manager.listener = fragment.rewardedListener;
            String adUnitId = AppUtils.getAdUnitId("");
            AdRequest request = new AdRequest.Builder().build();

            // Carga el vídeo con recompensa si no se está cargando ya
            if (!manager.loaded) {
                RewardedAd.load(manager.context, adUnitId, request, manager.loadCallback);
            }

            if (DebugFlags.DEBUG) {
                Logger.debug("*???* reward=", AppUtils.getAdUnitId(""));
            }

        }
    }
}
