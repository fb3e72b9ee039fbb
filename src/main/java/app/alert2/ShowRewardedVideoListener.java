package app.alert2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.util.Log;

import com.bridemex.radarbot.MainActivity;

import app.ads.reward.RewardedAdManager;
import app.core.util.Logger;
import app.radar.AppUtils;
import app.radar.DebugFlags;

import f.f.b.d.a.y.b.h1;
import f.f.b.d.i.a.fd0;
import f.f.b.d.i.a.id0;
import f.f.b.d.i.a.ju;
import f.f.b.d.i.a.ku;
import f.f.b.d.i.a.vc0;
import f.f.b.d.i.a.yq;

public final class ShowRewardedVideoListener implements DialogInterface.OnClickListener {
    public final UpdateDialogFragment owner;

    public ShowRewardedVideoListener(UpdateDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UpdateDialogFragment fragment = this.owner;
        AppUtils.trackAction("", false);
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
            manager.listener = fragment.rewardedListener;
            String adUnitId = AppUtils.getRewardedAdUnitId("");
            ju requestBuilder = new ju();
            requestBuilder.d.add("");
            ku request = new ku(requestBuilder);

            // Carga el vídeo con recompensa si no se está cargando ya
            if (!manager.loading) {
                Context managerContext = manager.context;
                f.f.b.d.a.d0.c loadCallback = manager.loadCallback;
                f.f.b.d.d.a.j(managerContext, "Context cannot be null.");
                f.f.b.d.d.a.j(adUnitId, "AdUnitId cannot be null.");
                f.f.b.d.d.a.j(loadCallback, "LoadCallback cannot be null.");
                fd0 loader = new fd0(managerContext, adUnitId);
                try {
                    vc0 service = loader.a;
                    if (service != null) {
                        service.v1(yq.a.a(loader.b, request), new id0(loadCallback, loader));
                    }
                } catch (RemoteException e) {
                    h1.l("#007 Could not call remote method.", e);
                }
            }

            if (DebugFlags.DEBUG) {
                Logger.debug("*???* reward=", AppUtils.getRewardedAdUnitId(""));
            }

        }
    }
}
