/*
 * Main tabbed screen: a ViewPager and TabLayout hold three to five fragment tabs, whose list
 * refreshTabs rebuilds from settings and camera availability. On create it starts the GPS service,
 * may check for a database update, applies remote-config gift and Bluetooth policies, and
 * dispatches any deep link. Each resume runs a chain of optional prompts: tutorial, power saver,
 * login, rating, Play services and battery warnings. Any prompt that opens clears
 * shouldShowDialogs, so the launch is finished at once only when none was shown; otherwise a
 * broadcast finishes it later. Separate broadcast receivers retry the GPS settings check whenever
 * the tracker starts or reports a status change.
 */
package com.bridemex.radarbot;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.tabs.TabLayout;
import com.bridemex.radarbot.user.LoginActivity;
import com.bridemex.radars_uk_free.R;

import androidx.viewpager.widget.PagerAdapter;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import app.location.GpsUtils;
import app.radar.RunnableSuccessListener;
import app.radar.ConsumerFailureListener;
import app.location.LocationTracker;
import app.core.util.Logger;
import app.text.util.Helpers;
import app.alert.RadarDatabase;
import app.deeplink.DeepLink;
import app.push.PushToken;
import app.rating.AppRating;
import app.recorder.RecorderFragment;
import app.sound.AudioRouter;
import app.sound.VolumeAdjuster;
import app.ui.dialog.CustomAlertDialog;
import app.radar.RadarWebApi;
import app.radar.MagazineOpenHandler;
import app.radar.RadarMapFragment;
import app.radar.UpdateDatabaseAction;
import app.radar.SeeRadarAction;
import app.radar.BatteryOptimizationAction;
import app.radar.StoreUpdateListener;
import app.radar.AppConfig;
import app.radar.GpsRequestCallback;
import app.radar.ShareAppAction;
import app.radar.AppUtils;
import app.radar.PowerSaveNoThanksAction;
import app.radar.AppUpdateStateListener;
import app.radar.BaseActivity;
import app.radar.PowerSaveSettingsAction;
import app.radar.GpsLocationCallback;
import app.radar.PrefsHelper;
import app.radar.SettingsFragment2;
import app.radar.RateUsAction;
import app.login.Account;
import app.radar.Settings2;
import app.radar.GiftAction;
import app.radar.state.RunOnceHelper;
import app.radar.DebugFlags;
import app.radar.BackPressHandler;
import app.radar.StartFragmentHost;
import app.radar.BackAwareFragment;
import app.radar.UpdateSnackbarAction;
import app.radar.UserAlertsActivity;
import app.radar.MessageDialogHandler;
import app.radar.UpdateDatabaseCallback;
import ui.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

public class MainActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so static callers such as finishCurrentTab find
     * the live screen or null.
     */
    public static MainActivity instance = null;
    /**
     * Static, so the login flow starts at most once per process, even across activity recreation.
     */
    public static boolean loginFlowStarted = false;

    /**
     * One pager entry: a fixed id that selects the fragment class in getItem and keys the
     * fragment, plus the tab icon.
     */
    public static class TabInfo {
        /**
         * Filled by the adapter in getItem or instantiateItem; stays null until the page has been
         * created.
         */
        public Fragment fragment;
        public final int id;
        public final int iconRes;

        public TabInfo(int id, int stringRes, int iconRes) {
            this.id = id;
            this.iconRes = iconRes;
        }
    }

    /**
     * Ids 1 to 5 must match the cases in TabsPagerAdapter.getItem, which builds the fragment for
     * each id.
     */
    public final TabInfo radarsTab    = new TabInfo(1, R.string.tab_radars_name, R.drawable.bar_icon_navigation_screen);
    public final TabInfo alertsTab    = new TabInfo(2, R.string.tab_alerts_name, R.drawable.bar_icon_list_of_alerts);
    public final TabInfo recorderTab  = new TabInfo(3, R.string.tab_recorder_name, R.drawable.bar_icon_speedometer);
    public final TabInfo camerasTab   = new TabInfo(4, R.string.tab_cameras_name, R.drawable.bar_icon_dgt_cams);
    public final TabInfo settingsTab  = new TabInfo(5, R.string.tab_settings_name, R.drawable.bar_icon_settings);
    /**
     * Current visible tabs in display order; refreshTabs rebuilds it, and every adapter method
     * indexes into it.
     */
    public ArrayList<TabInfo> tabs = new ArrayList<>();
    /**
     * Read and reset in onResume, where it lets the rating prompt run once.
     */
    public boolean pendingCameraCheck = false;
    /**
     * Limits the power saver warning to once per activity instance, since it is not saved across
     * recreation.
     */
    public boolean powerSaveDialogShown = false;
    public TabsPagerAdapter pagerAdapter;
    public AppUpdateManager appUpdateManager;
    /**
     * Registered on the update manager in onResume; it must be unregistered in showUpdateSnackbar
     * and onDestroy.
     */
    public final AppUpdateStateListener updateListener = new AppUpdateStateListener(this);
    /**
     * Saved in onSaveInstanceState so the store update check runs once per screen, not again after
     * rotation.
     */
    public boolean updateChecked;
    public ViewPager viewPager;
    public TabLayout tabLayout;

    /**
     * Adapter backed by the tabs list; fragments are keyed by tab id rather than position, so they
     * survive tabs being added or removed.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {
        public TabsPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Scans from the last entry down for the tab holding this fragment and returns its
            // current index.
            int itemIndex = tabs.size()-1;
            while (itemIndex >= 0 && tabs.get(itemIndex).fragment != object)
                itemIndex--;

            // -2 is PagerAdapter.POSITION_NONE, which tells the ViewPager to remove the page; for
            // example, the alerts fragment after its tab was dropped.
            if (itemIndex == -1) {
                // no longer present
                itemIndex = -2;
            }
            return itemIndex;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TabInfo tabInfo = tabs.get(position);
            // The base class may return a fragment already in the FragmentManager (for example
            // after recreation) without calling getItem, so the reference is stored here to keep
            // TabInfo current.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            tabInfo.fragment = fragment;
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter uses this id in the fragment tag. With alerts hidden, the
            // recorder moves from position 2 to 1 but keeps id 3, so its existing fragment is
            // reused.
            return tabs.get(position).id;
        }

        @Override
        public Fragment getItem(int position) {
            {
                // Called only when no fragment with this tab's id exists yet; the new instance is
                // stored on the TabInfo and returned.
                switch (tabs.get(position).id) {
                    case 1:
                        tabs.get(position).fragment = new RadarMapFragment();
                        break;
                    case 2:
                        tabs.get(position).fragment = new UserAlertsActivity();
                        break;
                    case 3:
                        tabs.get(position).fragment = new RecorderFragment();
                        break;
                    case 4:
                        tabs.get(position).fragment = new StartFragmentHost();
                        break;
                    case 5:
                        tabs.get(position).fragment = new SettingsFragment2();
                        break;
                }
            }
            return tabs.get(position).fragment;
        }
    }

    /**
     * True until some prompt is shown during create or resume; when it is still true at the end of
     * onResume, finishLaunchApp runs right away.
     */
    public boolean shouldShowDialogs;

    /**
     * Rebuilds the tab list of the live screen; when no instance exists the call does nothing.
     */
    public static void finishCurrentTab() {
        if (instance != null) {
            instance.refreshTabs();
        }
    }

    /**
     * Built on the first call to handleIntentAction, then reused for each later intent.
     */
    public Map<String, Consumer<DeepLink>> actionHandlers = null;

    /**
     * Maps the intent's deep-link action to a handler and runs it. Returns true only when a
     * handler exists, so callers know a screen or dialog was opened. An unknown or absent action
     * returns false and does nothing.
     */
    public final boolean handleIntentAction(Intent intent) {
        DeepLink action = new DeepLink(intent);
        if (actionHandlers == null) {
            actionHandlers = new HashMap<>();
            actionHandlers.put("rateus", new RateUsAction(this));
            actionHandlers.put("updatedatabase", new UpdateDatabaseAction(this));
            actionHandlers.put("seeradar", new SeeRadarAction(this));
            actionHandlers.put("magazine", new MagazineOpenHandler(this));
            actionHandlers.put("shareapp", new ShareAppAction(this));
            actionHandlers.put("openurl", new MessageDialogHandler(this));
        }
        Consumer<DeepLink> actionHandler = actionHandlers.get(action.getAction());
        boolean handled = false;
        if (actionHandler != null) {
            actionHandler.accept(action);
            handled = true;
        }
        return handled;
    }

    /**
     * Registered in onResume for GPSStatusUpdateMessage; each status change repeats the GPS
     * settings check.
     */
    public BroadcastReceiver gpsStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestGpsLocation();
        }
    };

    /**
     * Checks that location is usable and routes to GpsLocationCallback on success or
     * GpsRequestCallback on failure. Nothing happens while a resolve dialog exists or resolution
     * is running, which keeps prompts from stacking. It also returns early if the tracker has not
     * started yet; serviceStartedReceiver calls it again once it has.
     */
    public void requestGpsLocation() {
        if (gpsResolveDialog == null && !resolvingGps) {
            LocationTracker tracker = ((GPSTracker.instance == null) ? null : GPSTracker.locationTracker);
            if (tracker == null)
                return;

            GpsLocationCallback onSuccess = new GpsLocationCallback(this);
            GpsRequestCallback onFailure = new GpsRequestCallback(this, tracker);

            // When the service is available, it asks the location settings API whether the
            // tracker's interval, timeout, displacement and priority can be met. Both listeners
            // run on the main thread because they touch the UI.
            if (AppConfig.DataStore.isServiceAvailable(tracker.context)) {
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setInterval(tracker.intervalMs);
                locationRequest.setFastestInterval(tracker.getTimeoutMs());
                locationRequest.setSmallestDisplacement(tracker.minDistance);
                locationRequest.setPriority(GpsUtils.toPriority(tracker.priority));
                ArrayList<LocationRequest> requests = new ArrayList<>();
                requests.add(locationRequest);
                LocationSettingsRequest request = new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build();
                Context context = tracker.context;
                Task<LocationSettingsResponse> task = new SettingsClient(context).checkLocationSettings(request);
                Executor executor = TaskExecutors.MAIN_THREAD;
                task.addOnSuccessListener(executor, new RunnableSuccessListener(onSuccess));
                task.addOnFailureListener(executor, new ConsumerFailureListener(onFailure));
            } else if (tracker.isProviderEnabled("gps")) {
                onSuccess.run();
            } else {
                onFailure.accept(null);
            }
        }
    }

    /**
     * Restored in onCreate and saved in onSaveInstanceState, so an ongoing resolution is not
     * restarted after recreation.
     */
    public boolean resolvingGps = false;

    public CustomAlertDialog gpsResolveDialog = null;

    /**
     * Ends GPS resolution; called when the resolution activity returns with request code 1000. The
     * flag is cleared and any dialog still on screen is closed.
     */
    public final void dismissGpsResolve() {
        if (resolvingGps) {
            Logger.debug("GPS", "endGpsResolve");
        }
        resolvingGps = false;
        if (gpsResolveDialog != null && gpsResolveDialog.isShowing()) {
            gpsResolveDialog.dismiss();
            gpsResolveDialog = null;
        }
    }

    /**
     * One-shot: it unregisters itself on the first ServiceStartedMessage, refreshes the last
     * location, and then runs the GPS check that had no tracker before.
     */
    public BroadcastReceiver serviceStartedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            if (GPSTracker.instance != null) {
                GPSTracker.instance.refreshLastLocation();
            }
            requestGpsLocation();
        }
    };

    public CustomAlertDialog powerSaveDialog = null;

    /**
     * Marks the end of the launch sequence. Clearing shouldShowDialogs means a later pass in the
     * same resume does not trigger the event twice.
     */
    public final void finishLaunchApp() {
        // Fire the in-app messaging trigger
        FirebaseInAppMessaging.getInstance().triggerEvent("finish_launch_app");
        shouldShowDialogs = false;
    }


    public TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // refresh tabs that stack screens and go back to first screen
            Fragment fragment = MainActivity.this.tabs.get(tab.getPosition()).fragment;
            if (fragment instanceof BackAwareFragment) {
                try {
                    FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                    // Flag 0 keeps the entry named root, so the tab returns to its first screen.
                    // Exceptions are swallowed, for example when the child manager cannot pop
                    // right now.
                    childFragmentManager.popBackStack("root", 0);
                } catch (Exception e) {
                    // ignored
                }
            }
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The first tab (radars) is skipped; the other tabs check for pending messages.
            if (tab.getPosition() != 0) {
                AppUtils.checkPendingMessages(true, null);
            }
            Fragment fragment = MainActivity.this.tabs.get(tab.getPosition()).fragment;
            if (fragment instanceof SettingsFragment2) {
                AppConfig.DataStore.logEvent(RadarApp.getAppContext(), "show_settings");
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Registered at the end of onResume when a prompt blocked the launch; the
     * DialogQueueEmptyMessage broadcast then completes it.
     */
    public final BroadcastReceiver dialogQueueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishLaunchApp();
        }
    };

    /**
     * Rebuilds the tabs from current settings and keeps the selection by id rather than by
     * position. Needs tabLayout and pagerAdapter, so onCreate calls it only after both exist.
     */
    public void refreshTabs() {
        int orientation = getResources().getConfiguration().orientation;
        int lastSelected = -1;
        int idx = tabLayout.getSelectedTabPosition();
        if (idx >= 0 && idx < tabs.size()) {
            lastSelected = tabs.get(idx).id;
        }

        // Order is fixed: radars, optional alerts, recorder, optional cameras, settings. That
        // gives three to five tabs.
        tabs.clear();
        tabs.add(radarsTab);
        if (Settings2.getInstance().radarEnabled[11]) {
            tabs.add(alertsTab);
        }
        tabs.add(recorderTab);
        if (AppUtils.hasCameras) {
            tabs.add(camerasTab);
        }
        tabs.add(settingsTab);

        // Notify the new structure
        PagerAdapter adapter = pagerAdapter;
        // Notified before the UI tabs are rebuilt, so getItemPosition can drop fragments whose
        // tabs are gone.
        adapter.notifyDataSetChanged();

        // Clears every existing tab, including those made by setupWithViewPager, and adds one
        // icon-only tab per entry. Passing false to addTab leaves selection to the step below.
        tabLayout.removeAllTabs();

        // Add tabs to UI
        for (int i = 0; i < tabs.size(); i++) {
            TabLayout.Tab t = tabLayout.newTab();
            final int iconRes = tabs.get(i).iconRes;
            HorizontalScrollView horizontalScrollView = t.parent;
            if (horizontalScrollView == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            t.setIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(horizontalScrollView.getContext(), iconRes));
            tabLayout.addTab(t, false);
        }

        // Example: recorder (id 3) selected at index 2; alerts is disabled, the list shrinks to
        // radars, recorder, settings, and index 1 is selected. If the old tab is gone, index 0 is
        // used.
        int select = 0;
        if (lastSelected != -1) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).id == lastSelected) {
                    select = i;
                }
            }
        }

        TabLayout.Tab tab = tabLayout.getTabAt(select);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * The listener is removed first so the ready state cannot post a second snackbar; this one
     * stays until the user taps install.
     */
    public final void showUpdateSnackbar() {
        appUpdateManager.unregisterListener(updateListener);

        Snackbar.make(findViewById(android.R.id.content), R.string.app_update_ready, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.install_app_update, new UpdateSnackbarAction(this)).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the GPS resolution and 1001 the Play services error dialog from onResume; other
        // codes, such as the tutorial's 1004, only reach the base class.
        switch (requestCode)
        {
            case 1000:
                dismissGpsResolve();
                break;
            case 1001:
                if (DebugFlags.enabled) {
                    Logger.debug("PlayServices", "resultCode=" + resultCode);
                }
                break;
            case 1003:
                if (DebugFlags.enabled) {
                    Logger.debug("Update", "resultCode=" + resultCode);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The current tab's fragment gets the first chance; the exit dialogs appear only when it
        // is not a BackPressHandler or returns false.
        Fragment fragment = tabs.get(viewPager.getCurrentItem()).fragment;
        if (!(fragment instanceof BackPressHandler) ||
            !((BackPressHandler) fragment).onBackPressed()) {
            // With background tracking on, the user either hides the task and keeps the service
            // running, or stops the GPS service and closes the screen.
            if (Settings2.getInstance().backgroundTracking) {
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
                builder.setTitle(R.string.warning);
                builder.setMessage(R.string.text_exit_gps);
                builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hide APP
                        moveTaskToBack(true);
                    }
                });
                builder.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.stop_radarbot, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stop APP
                        RadarApp.instance.stopGpsService();
                        MainActivity.super.onBackPressed();
                    }
                });
                builder.params.closeMode = 2;
                builder.show();
            } else {
                // Without background tracking, confirming closes the screen and exits the app; No
                // just dismisses the dialog.
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
                builder.setTitle(R.string.title_exit);
                builder.setMessage(R.string.text_exit_no_gps);
                builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.si, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stop APP
                        MainActivity.super.onBackPressed();
                        RadarApp.instance.exitApp(false);
                    }
                });
                builder.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.no, null);
                new CustomAlertDialog(builder).show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppsFlyerLib.getInstance().sendPushNotificationData(this);

        shouldShowDialogs = true;

        // Only these two flags survive recreation; everything else is rebuilt below.
        if (savedInstanceState != null) {
            resolvingGps = savedInstanceState.getBoolean("resolvingGps");
            updateChecked = savedInstanceState.getBoolean("updateChecked");
        }
        setContentView(R.layout.main);

        // Set before the service starts and before the tabs are built, so static callers already
        // see this screen.
        MainActivity.instance = this;
        // The main screen runs the tracking service (warnings, map fixes)
        RadarApp.instance.startGpsService();

        int orientation = Settings2.getInstance().screenMode;
        AppUtils.applyScreenMode(instance, orientation);

        // Initialize toasts
        ToastHelper.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;

        // Load viewpager and tab layout
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Six exceeds the maximum of five tabs, so no tab fragment is destroyed while swiping.
        viewPager.setOffscreenPageLimit(6);
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Initialize tabs
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // autoRefresh is false, so adapter changes do not rebuild the tabs; refreshTabs builds
        // them itself on the next line.
        tabLayout.setupWithViewPager(viewPager, false);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        refreshTabs();

        AppConfig.DataStore.trackExperiment(this, "check_update_on_start", null, 1);

        // The update check runs only on a fresh launch, when remote config enables it, the service
        // is available, the free-updates gift is absent, and no updatedatabase deep link will
        // handle it.
        if (AppConfig.getInstance().getBoolean("check_update_on_start") &&
                AppConfig.DataStore.isServiceAvailable(this) &&
                savedInstanceState == null &&
                !PrefsHelper.instance.hasGift(BaseActivity.currentActivity, "gift_free_updates") &&
                !new DeepLink(this.getIntent()).hasAction("updatedatabase")) {

            AppUtils.setPreference("updatedb", false);

            String date = RadarDatabase.currentDateString();
            // The request is sent only when the stored database version differs from today's date
            // string. A running check blocks the launch dialogs.
            if (!date.equals(RadarDatabase.getDbVersion())) {
                Logger.debug("DB", "Checking version...");
                RadarWebApi.checkUpdateDatabase(RadarDatabase.getInstance().version, new UpdateDatabaseCallback(this));
                shouldShowDialogs = false;
            }
        }

        if (AppUtils.license.isFree()) {
            int giftPolicy = -1;
            String giftPolicyStr = AppConfig.getInstance().getString("gift_policy");
            AppConfig.DataStore.logEvent(this, "gift_policy_set");
            // The remote string picks a policy; any other value leaves -1, and no gift is granted.
            switch (giftPolicyStr) {
                case "gift_all": giftPolicy = 0; break;
                case "gift_likelychurn_type_A": giftPolicy = 1; break;
                case "gift_likelychurn_type_B": giftPolicy = 2; break;
            }
            switch (giftPolicy) {
                case 0:
                    // gift_all
                    PrefsHelper.grantGift(this, "gift_background_alerts");
                    PrefsHelper.grantGift(this, "gift_free_updates");
                    PrefsHelper.grantGift(this, "gift_night_themes");
                    PrefsHelper.grantGift(this, "gift_bt_auto_connect");
                    break;
                case 1:
                    // gift_likelychurn_type_A
                    if (AppConfig.isLikelyChurn()) {
                        PrefsHelper.grantGift(this, "gift_night_themes");
                    }
                    break;
                case 2:
                    // gift_likelychurn_type_B
                    if (AppConfig.isLikelyChurn()) {
                        PrefsHelper.grantGift(this, "gift_night_themes");
                        PrefsHelper.grantGift(this, "gift_background_alerts");
                    }
                    break;
            }
        }

        // Configure bluetooth autoconnect. Disable gift when autoconnect becomes unavailable
        String btMode = AppConfig.getInstance().getString("bt_auto_connect");
        // enabled grants the gift, disabled revokes it, and gift keeps whatever state the user
        // already has.
        switch (btMode) {
            case "enabled":
                PrefsHelper.grantGift(this, "gift_bt_auto_connect");
                break;
            case "disabled":
                PrefsHelper.setGift(this, "gift_bt_auto_connect", false);
                break;
            case "gift":
                break;
        }

        // Only on a fresh launch, so a recreated screen does not replay the deep link. A handled
        // link blocks the launch dialogs.
        if (savedInstanceState == null && handleIntentAction(getIntent())) {
            shouldShowDialogs = false;
        }
    }

    /**
     * Returns true for any TYPE of GIFT, even when the grant reports false; GiftAction runs on the
     * UI thread only when the grant returns true.
     */
    public boolean handleFcmGift(Bundle extras) {
        String type = extras.getString("TYPE");
        if (type != null && "GIFT".equals(type)) {
            String giftId = extras.getString("GIFT_ID");
            if (PrefsHelper.grantGift(this, giftId)) {
                runOnUiThread(new GiftAction(this, giftId));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The tracker outlives this screen, so its trip flag is reset here.
        if (GPSTracker.instance != null) {
            GPSTracker.instance.tripStarted = false;
        }

        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(updateListener);
        }

        // Cleared last so finishCurrentTab stops reaching a destroyed screen.
        MainActivity.instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Volume keys are consumed (return true): the audio router plays the raw sound and a
            // VolumeAdjuster lowers or raises the volume instead of the default system handling.
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                AppUtils.onVolumeKey(this);
                AudioRouter router = AudioRouter.getInstance(this);
                router.startSilence(R.raw.s, new VolumeAdjuster(router, AudioManager.ADJUST_LOWER));
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_UP: {
                AppUtils.onVolumeKey(this);
                AudioRouter router = AudioRouter.getInstance(this);
                router.startSilence(R.raw.s, new VolumeAdjuster(router, AudioManager.ADJUST_RAISE));
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the FCM data read in onResume comes from the newest
        // intent.
        setIntent(intent);

        // This action reuses the back-press exit dialogs; any other action goes to the deep-link
        // handlers.
        if ("ACTION_ASK_EXIT_APP".equals(intent.getAction())) {
            onBackPressed();
        } else {
            handleIntentAction(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reset so the next onResume starts the prompt sequence with no prompt shown.
        shouldShowDialogs = true;

        // All three receivers are removed even if onResume skipped registering some;
        // LocalBroadcastManager ignores unknown receivers.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialogQueueReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceStartedReceiver);
    }

    @Override
    public void onProUpgrade() {
        super.onProUpgrade();
    }

    public Dialog playServicesDialog = null;

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.checkPurchase(getString(R.string.sku_pro_upgrade), null);

        if (PushToken.token == null) {
            PushToken.fetchToken(null);
        }

        AppConfig.setUserProperty("country", AppConfig.DataStore.normalize(RadarDatabase.getInstance().countryCode));
        AppConfig.setUserProperty("language", AppConfig.DataStore.normalize(getString(R.string.language_code)));
        int timeZoneOffset = AppUtils.getTimeZoneOffset();
        // The offset is formatted as a signed integer, so 2 gives GMT2 and -5 gives GMT-5.
        AppConfig.setUserProperty("timeZone", String.format(Locale.ENGLISH, "GMT%d", timeZoneOffset));

        invalidateOptionsMenu();

        Settings2 settings = Settings2.getInstance();
        if (settings.pendingRefresh) {
            // The flag takes the return value of refresh and is saved, so it stays pending while
            // that call returns true.
            settings.pendingRefresh = AppUtils.refresh();
            settings.save();
        }

        RadarApp.instance.restoreBrightness();

        // When pending messages are shown, the rest of resume is skipped: no receivers, prompts or
        // launch completion this time.
        if (AppUtils.checkPendingMessages(true, null)) {
            return;
        }

        if (!updateChecked && AppConfig.getInstance().getBoolean("check_update_store_version")) {
            updateChecked = true;
            // The manager is created once and reused; its listener is removed in
            // showUpdateSnackbar or onDestroy.
            if (appUpdateManager == null) {
                // Create the update manager
                appUpdateManager = AppUpdateManagerFactory.create(this);
                appUpdateManager.registerListener(updateListener);
            }
            Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new StoreUpdateListener(this));
        }

        boolean performTutorial;
        final int TUTORIAL_VERSION = 3;
        SharedPreferences prefs = getSharedPreferences("TUTORIAL", 0);
        // Any stored version other than 3, including the default 0, counts as not seen.
        performTutorial = ( prefs.getInt("viewedTutorialVersion", 0) != TUTORIAL_VERSION );

        if (performTutorial && AppConfig.getInstance().getBoolean("show_tutorial_start")) {
            // The version is written before the tutorial starts, so it is shown at most once even
            // if the user leaves it early.
            prefs.edit().putInt("viewedTutorialVersion", TUTORIAL_VERSION).apply();

            Intent intent = new Intent(this, TutorialActivity.class);
            startActivityForResult(intent, 1004);

            shouldShowDialogs = false;
        } else {
            // Check if we have a FCM notification for a gift
            Bundle fcmData = getIntent().getBundleExtra("com.bridemex.radars_uk_free.FCM_DATA");
            // Checked on every resume that skips the tutorial, so the grant call may see the same
            // gift more than once.
            if (fcmData != null) {
                handleFcmGift(fcmData);
            }

            // Wait for GPS update
            Helpers.registerReceiverForAction("GPSStatusUpdateMessage", LocalBroadcastManager.getInstance(this), gpsStatusReceiver);

            // Wait for the tracker to start
            if (GPSTracker.locationTracker == null) {
                Helpers.registerReceiverForAction("ServiceStartedMessage", LocalBroadcastManager.getInstance(this), serviceStartedReceiver);
            }
            requestGpsLocation();

            // Battery saver notification
            boolean showPowerSaveDialog = powerSaveDialog == null || !powerSaveDialog.isShowing();
            if (showPowerSaveDialog) {
                PowerManager pmgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (pmgr != null && pmgr.isPowerSaveMode() && !powerSaveDialogShown) {
                    try {
                        powerSaveDialogShown = true;
                        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
                        builder.params.closeMode = 2;

                        // Build alert explaining that the battery saver is running and that it can stop gps
                        builder.setTitle(R.string.warning);
                        builder.setImage(R.drawable.i_battery_saver_off);
                        builder.setMessage(getString(R.string.dialog_battery_android));

                        // Attach buttons to open battery saver settings
                        builder.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.goto_settings), new PowerSaveSettingsAction(this));
                        builder.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no_thanks), new PowerSaveNoThanksAction(this));

                        // Show dialog
                        this.powerSaveDialog = new CustomAlertDialog(builder);
                        powerSaveDialog.show();

                        shouldShowDialogs = false;
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        }

        // When the tutorial is pending, the login steps are skipped even if remote config kept the
        // tutorial from opening.
        if (!performTutorial) {
            // If we haven't logged yet, try to show the login flow
            boolean loginDialogShows = false;
            Account account = Account.getCurrent();
            if (account == null) {
                SharedPreferences sp = Settings2.getPreferences();
                // The login screen is offered only while loginMessageShowed is unset and remote
                // config allows it; its No thanks button is enabled.
                if (!sp.getBoolean("loginMessageShowed", false)) {
                    AppConfig.DataStore.trackExperiment(this, "check_login_show", null, 3);
                    if (AppConfig.getInstance().getBoolean("show_login_start")) {
                        AppConfig.DataStore.trackExperiment(this, "register_home", null, 3);
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("LoginActivity.EXTRA_ENABLE_NO_THANKS_BUTTON", true);
                        startActivity(intent);
                        loginDialogShows = true;
                    }
                }
            } else {
                if (DebugFlags.enabled) {
                    Logger.debug("ACCOUNT", "current account: " + account.toString());
                }

                // Ensure that the registration for this account was made
                SharedPreferences sp = Settings2.getPreferences();
                // A registration that failed earlier is retried on each resume until
                // rb_account_registered is set.
                if (!sp.getBoolean("rb_account_registered", false)) {
                    if (DebugFlags.enabled)
                        Logger.debug("ACCOUNT", "Account not registered: retry");
                    AppUtils.registerAccount(account);
                }
            }

            // Runs only when the login screen was not just opened here.
            if (!loginDialogShows && !loginFlowStarted) {
                loginFlowStarted = true;
                AppUtils.startLoginFlow(this);
            }
        }

        if (pendingCameraCheck) {
            if (AppRating.getInstance().showIfNeeded(this, pendingCameraCheck)) {
                shouldShowDialogs = false;
            }
            pendingCameraCheck = false;
        }

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int playServicesStatus = availability.isGooglePlayServicesAvailable(this, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        AppConfig.setUserProperty("google_play_services_availability", String.valueOf(playServicesStatus));
        // Status 0 means Play services are available. Otherwise, a fixable error shows one
        // non-cancelable dialog whose result comes back as 1001.
        if (playServicesStatus != 0 && availability.isUserResolvableError(playServicesStatus)) {
            if (playServicesDialog == null || !playServicesDialog.isShowing()) {
                playServicesDialog = availability.getErrorDialog(this, playServicesStatus, 1001);
                playServicesDialog.setCancelable(false);
                playServicesDialog.show();
            }
        }

        // Show the battery optimization warning once
        boolean batteryWarningShown = false;
        // Not on the very first run; the run-once key limits the warning to a single showing.
        if (isFirstTimeResumed() &&
            Settings2.getPreferences().getInt("app_run_count", 0) > 1) {
            batteryWarningShown = RunOnceHelper.runOnce("batteryOptimizationWarning", new BatteryOptimizationAction(this));
        }
        if (batteryWarningShown) {
            shouldShowDialogs = false;
        }

        // Handle goproAfterLogin var
        if (AppUtils.license.isFree() && Account.getCurrent() != null) {
            SharedPreferences prefs2 = RunOnceHelper.getPrefs();
            if (prefs2.getBoolean("goproAfterLogin", false)) {
                // The flag is deleted before the dialog opens, so it appears only once after
                // login.
                RunOnceHelper.deleteVar("goproAfterLogin");
                AppConfig.DataStore.createDialog(this, RadarMapFragment.interstitialAd).show();
            }
        }

        // Check if we are showing a dialog now
        if (CustomAlertDialog.isShowingDialog()) {
            shouldShowDialogs = false;
        }

        // No prompt is showing, so the launch finishes now; otherwise finishing waits for the
        // dialog queue to empty.
        if (shouldShowDialogs) {
            finishLaunchApp();
        } else {
            Helpers.registerReceiverForAction("DialogQueueEmptyMessage", LocalBroadcastManager.getInstance(this), dialogQueueReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("resolvingGps", resolvingGps);
        outState.putBoolean("updateChecked", updateChecked);
    }
}
