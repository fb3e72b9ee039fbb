/*
 * Dialog offering ways to update: a paid upgrade, plus, depending on the remote update_ads_mode
 * value, either an immediate update ("none") or an update after a rewarded video ("reward"). show
 * stores the update Runnable in ObjectRegistry under a new id and puts only that id in the
 * arguments; onCreateDialog reads it back, and onDestroy removes it unless the activity is
 * changing configuration. The action runs through runUpdateAction when a "ProUpgradeMessage" local
 * broadcast arrives, or when an interstitial closes or fails to load. The broadcast receiver is
 * registered from onCreate until onDestroy.
 */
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

import app.core.util.Logger;
import app.core.util.ObjectRegistry;
import app.radar.AppConfig;
import app.radar.AppUtils;
import app.radar.BaseActivity;
import app.radar.DebugFlags;
import app.ads.AdCallback;
import app.ads.InterstitialAd;
import app.ads.reward.RewardCallback;
import app.ads.reward.RewardedAdManager;
import app.ui.dialog.AlertParams;
import app.ui.dialog.CustomAlertDialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;

/**
 * Shows a dialog with update options
 */
public class UpdateDialogFragment extends DialogFragment {
    public static final String TAG = UpdateDialogFragment.class.getSimpleName();

    public Runnable updateAction;
    public Context appContext;
    public BaseActivity mainActivity;
    public RewardedAdManager adLoader;
    public InterstitialAd interstitial;
    public WaitDialog waitDialog;

    /**
     * Needs BaseActivity.getActivity() to return an activity that can show fragments; an
     * IllegalStateException from showNow is swallowed and the dialog is not shown.
     */
    public static void show(Runnable updateAction) {
        FragmentActivity activity = BaseActivity.getActivity();

        AppUtils.logStat("start", false);

        try {
            UpdateDialogFragment dlg = new UpdateDialogFragment();
            Bundle extras = new Bundle();
            // Keep the action in the registry and pass its id
            ObjectRegistry registry = ObjectRegistry.getInstance();
            // Takes the next id and advances the counter: with nextId 5, the action is stored at 5
            // and 6 is left for the next call.
            int actionId = registry.nextId;
            registry.nextId = actionId + 1;
            registry.objects.put(actionId, updateAction);
            extras.putInt("ARG_UPDATE_ACTION", actionId);
            dlg.setArguments(extras);
            dlg.showNow(activity.getSupportFragmentManager(), null);
        } catch (IllegalStateException ignore) {
        }
    }

    /**
     * Posts the action with a 100 ms delay on a Handler for the calling thread's looper; nothing
     * runs when no action was found.
     */
    public final void runUpdateAction() {
        if (updateAction != null) {
            new Handler().postDelayed(updateAction, 100);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a BaseActivity, or this cast throws.
        mainActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        AppUtils.logStat("cancel", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DebugFlags.enabled) Logger.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // Kept for the ad callbacks, which build the interstitial from it.
        appContext = getContext();
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(upgradeReceiver, new IntentFilter("ProUpgradeMessage"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ObjectRegistry registry = ObjectRegistry.getInstance();
        // If the registry no longer holds this id, updateAction becomes null and runUpdateAction
        // does nothing.
        int actionId = args.getInt("ARG_UPDATE_ACTION");
        Object action = registry.objects.get(actionId);
        updateAction = (Runnable) action;

        // Operation mode
        String updateMode = AppConfig.getInstance().getString("update_ads_mode");

        // Configure the dialog
        CustomAlertDialog.Builder alert = new CustomAlertDialog.Builder(getContext());
        alert.setImage(R.drawable.i_actualizar_radares);
        alert.setTitle(R.string.update_options_alert_title_v2);
        alert.setButtonColorRes(DialogInterface.BUTTON_NEUTRAL, R.color.button_blue);
        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.settings_update_auto) + ". " + getString(R.string.get_pro_gopro),
                new GoProClickListener(this));
        alert.setButtonColorRes(DialogInterface.BUTTON_POSITIVE, R.color.button_red);
        alert.params.portraitButtonsLayout = 2;

        // Only "none" and "reward" set a message and add the neutral button; any other mode leaves
        // just the paid option.
        switch (updateMode) {
            case "none":
                alert.setMessage(R.string.update_alert_message);
                alert.setButton(DialogInterface.BUTTON_NEUTRAL, R.string.yes_update, new UpdateNowClickListener(this));
                break;
            case "reward":
                alert.setMessage(R.string.update_options_alert_message_v2);
                alert.setButton(DialogInterface.BUTTON_NEUTRAL, R.string.update_option_video_v2, new ShowRewardedVideoListener(this));
                break;
        }

        // The footer is added only in reward mode, matching the video button above.
        if (updateMode.equals("reward")) {
            AlertParams options = alert.params;
            options.footerRes = R.string.reward_video_description;
        }

        return new CustomAlertDialog(alert);
    }

    /**
     * When the rewarded video fails, it falls back to loading an interstitial, whose callbacks
     * then run the update action.
     */
    public RewardCallback rewardedListener = new RewardCallback() {
        public boolean handled = false;

        @Override
        public void onError(int error) {
            boolean debug = DebugFlags.enabled;
            if (debug)
                Logger.debug(TAG, "Error loading rewarded video");

            // Load interstitial
            if (debug) Logger.debug(TAG, "Loading interstitial...");

            // A new interstitial is created on each error and kept in the field so onLoaded can
            // show it.
            interstitial = new InterstitialAd(appContext);
            interstitial.adUnitId = AppUtils.getAdUnitId("");
            if (debug) Logger.debug("*???* int_update=", AppUtils.getAdUnitId(""));

            InterstitialAd loader = interstitial;
            loader.listener = interstitialListener;
            loader.load(new AdRequest.Builder().build());
        }
    };

    /**
     * Both closing and failing to load end in runUpdateAction; onLoaded only removes the wait
     * dialog and shows the ad.
     */
    public AdCallback interstitialListener = new AdCallback() {
        @Override
        public void onClosed() {
            if (DebugFlags.enabled) Logger.debug(TAG, "Interstitial closed");
            runUpdateAction();
        }

        @Override
        public void onFailed(int errorCode) {
            if (DebugFlags.enabled) Logger.debug(TAG, "Error loading interstitial");

            try {
                // Any error from this dismissal is ignored, including when waitDialog was never
                // set.
                waitDialog.dismiss();
            } catch (Exception ignore) {
            }

            runUpdateAction();
        }

        @Override
        public void onLoaded() {
            if (DebugFlags.enabled) Logger.debug(TAG, "Interstitial loaded");

            try {
                waitDialog.dismiss();
            } catch (Exception ignore) {
            }

            interstitial.show();
        }
    };

    @Override
    public void onDestroy() {
        if (DebugFlags.enabled) Logger.debug(TAG, "onDestroy");

        super.onDestroy();
        // Removes the receiver registered in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(upgradeReceiver);
        // The action stays registered while a rotation recreates the dialog
        if (!getActivity().isChangingConfigurations()) {
            // Uses the same argument id that show stored.
            ObjectRegistry.getInstance().objects.remove(getArguments().getInt("ARG_UPDATE_ACTION"));
        }
    }

    public BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runUpdateAction();
        }
    };

    /**
     * Indeterminate, non-cancelable progress dialog showing the wait message; as an inner class,
     * each instance holds a reference to its fragment.
     */
    public class WaitDialog extends WaitDialogBase {
        public WaitDialog(Context context) {
            super(context);
            progressBar.setIndeterminate(true);
            setMessage(context.getString(R.string.wait));
            setCancelable(false);
        }
    }
}
