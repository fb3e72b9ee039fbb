package app.alert2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridemex.radars_uk_free.R;

import app.common.util.DebugLog;
import app.core.util.ObjectRegistry;
import app.radar.AppConfig;
import app.radar.core.AppUtils;
import app.radar.BaseActivity;
import app.radar.core.DebugFlags;
import app.radar.core.ads.InterstitialListener;
import app.radar.core.ads.InterstitialLoader;
import app.ads.reward.RewardCallback;
import app.ads.reward.RewardedAdManager;
import app.radar.core.ui.dialog.AlertOptions;
import app.ui.dialog.CustomAlertDialog;

import e.m.b.l_2;

/**
 * Shows a dialog with update options
 */
public class UpdateDialogFragment extends l_2 {
    public static final String TAG = UpdateDialogFragment.class.getSimpleName();

    public Runnable updateAction;
    public Context appContext;
    public BaseActivity mainActivity;
    public RewardedAdManager adLoader;
    public InterstitialLoader interstitial;
    public WaitDialog waitDialog;

    public static void show(Runnable updateAction) {
        e.m.b.m_2 activity = BaseActivity.getActivity();

        AppUtils.logDialogEvent("start", false);

        try {
            UpdateDialogFragment dlg = new UpdateDialogFragment();
            Bundle extras = new Bundle();
            // Keep the action in the registry and pass its id
            ObjectRegistry registry = ObjectRegistry.getInstance();
            int actionId = registry.nextId;
            registry.nextId = actionId + 1;
            registry.objects.put(actionId, updateAction);
            extras.putInt("ARG_UPDATE_ACTION", actionId);
            dlg.setArguments(extras);
            dlg.showNow(activity.getSupportFragmentManager(), null);
        } catch (IllegalStateException ignore) {
        }
    }

    public final void runUpdateAction() {
        if (updateAction != null) {
            new Handler().postDelayed(updateAction, 100);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        AppUtils.logDialogEvent("cancel", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DebugFlags.enabled) DebugLog.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        appContext = getContext();
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(upgradeReceiver, new IntentFilter("ProUpgradeMessage"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ObjectRegistry registry = ObjectRegistry.getInstance();
        int actionId = args.getInt("ARG_UPDATE_ACTION");
        Object action = registry.objects.get(actionId);
        registry.objects.remove(actionId);
        updateAction = (Runnable) action;
        args.remove("ARG_UPDATE_ACTION");

        // Operation mode
        String updateMode = AppConfig.getInstance().getString("update_ads_mode");

        // Configure the dialog
        CustomAlertDialog.Builder alert = new CustomAlertDialog.Builder(getContext());
        alert.setImage(R.drawable.i_actualizar_radares);
        alert.options.showHeader = true;
        alert.setTitle(R.string.update_options_alert_title_v2);
        alert.setButtonColorRes(DialogInterface.BUTTON_NEUTRAL, R.color.button_blue);
        alert.setButtonLabel(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.settings_update_auto) + ". " + getString(R.string.get_pro_gopro),
                new GoProClickListener(this));
        alert.setButtonColorRes(DialogInterface.BUTTON_POSITIVE, R.color.button_red);
        alert.options.buttonLayout = 2;

        switch (updateMode) {
            case "none":
                alert.setMessage(R.string.update_alert_message);
                alert.setButton(DialogInterface.BUTTON_NEUTRAL, R.string.yes_update, new UpdateNowClickListener(this));
                break;
            case "reward":
                alert.setMessage(R.string.update_options_alert_message_v2);
                alert.setButton(DialogInterface.BUTTON_NEUTRAL, R.string.update_option_video_v2, new RewardedVideoClickListener(this));
                break;
        }

        if (updateMode.equals("reward")) {
            AlertOptions options = alert.options;
            options.moreInfoText = R.string.reward_video_description;
            options.moreInfoAction = null;
        }

        return new CustomAlertDialog(alert);
    }

    public RewardCallback rewardedListener = new RewardCallback() {
        public boolean handled = false;

        @Override
        public void onError(int error) {
            boolean debug = DebugFlags.enabled;
            if (debug)
                DebugLog.debug(TAG, "Error loading rewarded video");

            // Load interstitial
            if (debug) DebugLog.debug(TAG, "Loading interstitial...");

            interstitial = new InterstitialLoader(appContext);
            interstitial.adUnitId = AppUtils.getAdUnitId("");
            if (debug) DebugLog.debug("*???* int_update=", AppUtils.getAdUnitId(""));

            InterstitialLoader loader = interstitial;
            loader.listener = interstitialListener;
            loader.load(new f.f.b.d.a.f_2(new f.f.b.d.a.f_2.a()));
        }
    };

    public InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onClosed() {
            if (DebugFlags.enabled) DebugLog.debug(TAG, "Interstitial closed");
            runUpdateAction();
        }

        @Override
        public void onFailed(int errorCode) {
            if (DebugFlags.enabled) DebugLog.debug(TAG, "Error loading interstitial");

            try {
                waitDialog.dismiss();
            } catch (Exception ignore) {
            }

            runUpdateAction();
        }

        @Override
        public void onLoaded() {
            if (DebugFlags.enabled) DebugLog.debug(TAG, "Interstitial loaded");

            try {
                waitDialog.dismiss();
            } catch (Exception ignore) {
            }

            interstitial.show();
        }
    };

    @Override
    public void onDestroy() {
        if (DebugFlags.enabled) DebugLog.debug(TAG, "onDestroy");

        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(upgradeReceiver);
    }

    public BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runUpdateAction();
        }
    };

    public class WaitDialog extends WaitDialogBase {
        public WaitDialog(Context context) {
            super(context);
            progressBar.setIndeterminate(true);
            setMessage(context.getString(R.string.wait));
            setCancelable(false);
        }
    }
}
