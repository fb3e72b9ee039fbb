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

import e.g0.a.PagerAdapter;
import e.i.j.Consumer;
import e.m.b.BackStackRecord;
import e.m.b.FragmentManager;
import e.m.b.FragmentPagerAdapter;
import e.m.b.FragmentTransaction;
import lifecycle.coroutine.scope.Lifecycle;
import e.s.a.LocalBroadcastManager;

import f.f.b.d.f.GoogleApiAvailability;
import f.f.b.d.j.LocationSettingsRequest;
import f.f.b.d.j.SettingsClient;
import f.f.b.d.q.TaskExecutors;
import f.f.b.e.y.SnackbarManager;
import f.f.b.f.a.a.AppUpdateManager;
import app.location.GpsUtils;
import app.location.LocationCallback;
import app.location.LocationFailureListener;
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
import app.radar.user.Account;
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
    public static MainActivity instance = null;
    public static boolean loginFlowStarted = false;

    public static class TabInfo {
        public Fragment fragment;
        public final int id;
        public final int iconRes;

        public TabInfo(int id, int stringRes, int iconRes) {
            this.id = id;
            this.iconRes = iconRes;
        }
    }

    public final TabInfo radarsTab    = new TabInfo(1, R.string.tab_radars_name, R.drawable.bar_icon_navigation_screen);
    public final TabInfo alertsTab    = new TabInfo(2, R.string.tab_alerts_name, R.drawable.bar_icon_list_of_alerts);
    public final TabInfo recorderTab  = new TabInfo(3, R.string.tab_recorder_name, R.drawable.bar_icon_speedometer);
    public final TabInfo camerasTab   = new TabInfo(4, R.string.tab_cameras_name, R.drawable.bar_icon_dgt_cams);
    public final TabInfo settingsTab  = new TabInfo(5, R.string.tab_settings_name, R.drawable.bar_icon_settings);
    public ArrayList<TabInfo> tabs = new ArrayList<>();
    public boolean pendingCameraCheck = false;
    public boolean powerSaveDialogShown = false;
    public TabsPagerAdapter pagerAdapter;
    public AppUpdateManager appUpdateManager;
    public final AppUpdateStateListener updateListener = new AppUpdateStateListener(this);
    public boolean updateChecked;
    public ViewPager viewPager;
    public TabLayout tabLayout;

    public class TabsPagerAdapter extends FragmentPagerAdapter {
        public TabsPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            // Detach the fragment of the page
            Fragment fragment = (Fragment) object;
            if (e_4 == null) {
                e_4 = new BackStackRecord(c);
            }
            BackStackRecord transaction = (BackStackRecord) e_4;
            FragmentManager fragmentManager = fragment.H;
            if (fragmentManager != null && fragmentManager != transaction.q) {
                throw new IllegalStateException("Cannot detach Fragment attached to a different FragmentManager. Fragment "
                        + fragment.toString() + " is already attached to a FragmentManager.");
            }
            transaction.c(new FragmentTransaction.a(6, fragment));
            if (fragment.equals(f_4)) {
                f_4 = null;
            }
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public int getItemPosition(Object object) {
            int itemIndex = tabs.size()-1;
            while (itemIndex >= 0 && tabs.get(itemIndex).fragment != object)
                itemIndex--;

            if (itemIndex == -1) {
                // no longer present
                itemIndex = -2;
            }
            return itemIndex;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TabInfo tabInfo = tabs.get(position);
            if (e_4 == null) {
                e_4 = new BackStackRecord(c);
            }

            long id = tabs.get(position).id;

            // Do we already have this fragment?
            String name = makeFragmentName(container.getId(), id);
            Fragment fragment = c.I(name);
            if (fragment != null) {
                // attach
                e_4.c(new FragmentTransaction.a(7, fragment));
            } else {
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
                fragment = tabs.get(position).fragment;
                e_4.h(container.getId(), fragment, makeFragmentName(container.getId(), id), 1);
            }
            if (fragment != f_4) {
                fragment.setMenuVisibility(false);
                if (d == 1) {
                    e_4.k(fragment, Lifecycle.State.STARTED);
                } else {
                    fragment.setUserVisibleHint(false);
                }
            }

            tabInfo.fragment = fragment;
            return fragment;
        }
    }

    public boolean shouldShowDialogs;

    public static void finishCurrentTab() {
        if (instance != null) {
            instance.refreshTabs();
        }
    }

    public Map<String, Consumer<DeepLink>> actionHandlers = null;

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

    public BroadcastReceiver gpsStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestGpsLocation();
        }
    };

    public void requestGpsLocation() {
        if (gpsResolveDialog == null && !resolvingGps) {
            LocationTracker tracker = ((GPSTracker.instance == null) ? null : GPSTracker.locationTracker);
            if (tracker == null)
                return;

            GpsLocationCallback onSuccess = new GpsLocationCallback(this);
            GpsRequestCallback onFailure = new GpsRequestCallback(this, tracker);

            if (AppConfig.DataStore.isServiceAvailable(tracker.context)) {
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.w0(tracker.intervalMs);
                locationRequest.v0(tracker.getTimeoutMs());
                locationRequest.y0(tracker.minDistance);
                locationRequest.x0(GpsUtils.toPriority(tracker.priority));
                ArrayList<LocationRequest> requests = new ArrayList<>();
                requests.add(locationRequest);
                LocationSettingsRequest request = new LocationSettingsRequest(requests, false, false, null);
                Context context = tracker.context;
                f.f.b.d.q.i_2<f.f.b.d.j.e_2> task = new SettingsClient(context).e(request);
                Executor executor = TaskExecutors.a;
                task.g(executor, new LocationCallback(onSuccess));
                task.e(executor, new LocationFailureListener(onFailure));
            } else if (tracker.isProviderEnabled("gps")) {
                onSuccess.run();
            } else {
                onFailure.accept(null);
            }
        }
    }

    public boolean resolvingGps = false;

    public CustomAlertDialog gpsResolveDialog = null;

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

    public BroadcastReceiver serviceStartedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.b(context).e(this);
            if (GPSTracker.instance != null) {
                GPSTracker.instance.refreshLastLocation();
            }
            requestGpsLocation();
        }
    };

    public CustomAlertDialog powerSaveDialog = null;

    public final void finishLaunchApp() {
        // Fire the in-app messaging trigger
        f.f.f.w.g0.a3 triggers = f.f.f.w.r.a().d;
        f.f.f.w.f0.h_2.i("Programmatically trigger: finish_launch_app");
        ((f.f.f.w.g0.o3.b.b) triggers.a).a.d("finish_launch_app");
        shouldShowDialogs = false;
    }


    public TabLayout.d_2 tabSelectedListener = new TabLayout.d_2() {
        @Override
        public void a(TabLayout.Tab tab) {
            // refresh tabs that stack screens and go back to first screen
            Fragment fragment = MainActivity.this.tabs.get(tab.d).fragment;
            if (fragment instanceof BackAwareFragment) {
                try {
                    FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                    childFragmentManager.A(childFragmentManager.new n("root", -1, 0), false);
                } catch (Exception e) {
                    // ignored
                }
            }
        }

        @Override
        public void b(TabLayout.Tab tab) {
            if (tab.d != 0) {
                AppUtils.checkPendingMessages(true, null);
            }
            Fragment fragment = MainActivity.this.tabs.get(tab.d).fragment;
            if (fragment instanceof SettingsFragment2) {
                AppConfig.DataStore.logEvent(RadarApp.getAppContext(), "show_settings");
            }
        }

        @Override
        public void c(TabLayout.Tab tab) {

        }
    };

    public final BroadcastReceiver dialogQueueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishLaunchApp();
        }
    };

    public void refreshTabs() {
        int orientation = getResources().getConfiguration().orientation;
        int lastSelected = -1;
        int idx = tabLayout.getSelectedTabPosition();
        if (idx >= 0 && idx < tabs.size()) {
            lastSelected = tabs.get(idx).id;
        }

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
        synchronized (adapter) {
            DataSetObserver observer = adapter.b_3;
            if (observer != null) {
                observer.onChanged();
            }
        }
        adapter.a_8.notifyChanged();

        tabLayout.j();

        // Add tabs to UI
        for (int i = 0; i < tabs.size(); i++) {
            TabLayout.Tab t = tabLayout.h();
            final int iconRes = tabs.get(i).iconRes;
            HorizontalScrollView horizontalScrollView = t.f;
            if (horizontalScrollView == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            t.b(e.b.d.a.a.b(horizontalScrollView.getContext(), iconRes));
            tabLayout.a(t, false);
        }

        int select = 0;
        if (lastSelected != -1) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).id == lastSelected) {
                    select = i;
                }
            }
        }

        TabLayout.Tab tab = tabLayout.g(select);
        if (tab != null) {
            tab.a();
        }
    }

    public final void showUpdateSnackbar() {
        appUpdateManager.c(updateListener);

        View view = findViewById(android.R.id.content);
        CharSequence text = view.getResources().getText(R.string.app_update_ready);

        // Find the parent for the snackbar
        ViewGroup parentGroup = null;
        do {
            if (view instanceof CoordinatorLayout) {
                parentGroup = (ViewGroup) view;
                break;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    parentGroup = (ViewGroup) view;
                    break;
                }
                parentGroup = (ViewGroup) view;
            }
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
            } else {
                view = null;
            }
        } while (view != null);
        if (parentGroup == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        Context context = parentGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        TypedArray array = context.obtainStyledAttributes(Snackbar.t);
        int resourceId = array.getResourceId(0, -1);
        int resourceId1 = array.getResourceId(1, -1);
        array.recycle();
        SnackbarContentLayout layout = (SnackbarContentLayout) inflater.inflate(resourceId != -1 && resourceId1 != -1
                ? R.layout.mtrl_layout_snackbar_include
                : R.layout.design_layout_snackbar_include, parentGroup, false);
        Snackbar snackbar = new Snackbar(context, parentGroup, layout, layout);
        ((SnackbarContentLayout) snackbar.c_3.getChildAt(0)).getMessageView().setText(text);
        snackbar.e_4 = -2;

        // Install action
        UpdateSnackbarAction updateAction = new UpdateSnackbarAction(this);
        CharSequence actionText = snackbar.b_3.getText(R.string.install_app_update);
        TextView actionView = ((SnackbarContentLayout) snackbar.c_3.getChildAt(0)).getActionView();
        if (!TextUtils.isEmpty(actionText)) {
            snackbar.s = true;
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(actionText);
            actionView.setOnClickListener(new f.f.b.e.y.o(snackbar, updateAction));
        } else {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
            snackbar.s = false;
        }

        // Show the snackbar
        SnackbarManager manager = SnackbarManager.b();
        int duration = snackbar.i();
        SnackbarManager.b callback = snackbar.n;
        synchronized (manager.a) {
            if (manager.c(callback)) {
                SnackbarManager.c record = manager.c;
                record.b = duration;
                manager.b.removeCallbacksAndMessages(record);
                manager.g(manager.c);
            } else {
                if (manager.d(callback)) {
                    manager.d.b = duration;
                } else {
                    manager.d = new SnackbarManager.c(duration, callback);
                }
                SnackbarManager.c current = manager.c;
                if (current == null || !manager.a(current, 4)) {
                    manager.c = null;
                    manager.h();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        Fragment fragment = tabs.get(viewPager.getCurrentItem()).fragment;
        if (!(fragment instanceof BackPressHandler) ||
            !((BackPressHandler) fragment).onBackPressed()) {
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
                        RadarApp.instance.stopApp();
                        MainActivity.super.onBackPressed();
                    }
                });
                builder.params.closeMode = 2;
                builder.show();
            } else {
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

        if (savedInstanceState != null) {
            resolvingGps = savedInstanceState.getBoolean("resolvingGps");
            updateChecked = savedInstanceState.getBoolean("updateChecked");
        }
        setContentView(R.layout.main);

        MainActivity.instance = this;

        int orientation = Settings2.getInstance().screenMode;
        AppUtils.applyScreenMode(instance, orientation);

        // Initialize toasts
        ToastHelper.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;

        // Load viewpager and tab layout
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(6);
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Initialize tabs
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        tabLayout.n(viewPager, false, false);
        if (!tabLayout.V.contains(tabSelectedListener)) {
            tabLayout.V.add(tabSelectedListener);
        }
        refreshTabs();

        AppConfig.DataStore.trackExperiment(this, "check_update_on_start", null, 1);

        if (AppConfig.getInstance().getBoolean("check_update_on_start") &&
                AppConfig.DataStore.isServiceAvailable(this) &&
                savedInstanceState == null &&
                !PrefsHelper.instance.hasGift(BaseActivity.currentActivity, "gift_free_updates") &&
                !new DeepLink(this.getIntent()).hasAction("updatedatabase")) {

            AppUtils.setPreference("updatedb", false);

            String date = RadarDatabase.currentDateString();
            if (!date.equals(RadarDatabase.getDbVersion())) {
                f.f.i.a.b.g("DB", "Checking version...");
                RadarWebApi.checkUpdateDatabase(RadarDatabase.getInstance().version, new UpdateDatabaseCallback(this));
                shouldShowDialogs = false;
            }
        }

        if (AppUtils.license.isFree()) {
            int giftPolicy = -1;
            String giftPolicyStr = AppConfig.getInstance().getString("gift_policy");
            AppConfig.DataStore.logEvent(this, "gift_policy_set");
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

        if (savedInstanceState == null && handleIntentAction(getIntent())) {
            shouldShowDialogs = false;
        }
    }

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

        if (GPSTracker.instance != null) {
            GPSTracker.instance.tripStarted = false;
        }

        MainActivity.instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                AppUtils.onVolumeKey(this);
                AudioRouter router = AudioRouter.getInstance(this);
                router.startSilence(R.raw.s, new VolumeAdjuster(router, AudioManager.ADJUST_LOWER));
                return false;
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

        if ("ACTION_ASK_EXIT_APP".equals(intent.getAction())) {
            onBackPressed();
        } else {
            handleIntentAction(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        shouldShowDialogs = true;

        LocalBroadcastManager.b(this).e(gpsStatusReceiver);
        LocalBroadcastManager.b(this).e(dialogQueueReceiver);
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
        AppConfig.setUserProperty("timeZone", String.format(Locale.ENGLISH, "GMT%d", timeZoneOffset));

        invalidateOptionsMenu();

        Settings2 settings = Settings2.getInstance();
        if (settings.pendingRefresh) {
            settings.pendingRefresh = AppUtils.refresh();
            settings.save();
        }

        RadarApp.instance.restoreBrightness();

        if (AppUtils.checkPendingMessages(true, null)) {
            return;
        }

        if (!updateChecked && AppConfig.getInstance().getBoolean("check_update_store_version")) {
            updateChecked = true;
            if (appUpdateManager == null) {
                // Create the update manager
                f.f.b.f.a.a.d_2 component;
                synchronized (f.f.b.e.a.class) {
                    if (f.f.b.e.a.a_8 == null) {
                        Context applicationContext = getApplicationContext();
                        f.f.b.f.a.a.i_2 module = new f.f.b.f.a.a.i_2(applicationContext == null
                                ? this : applicationContext);
                        f.f.b.e.a.N0(module, f.f.b.f.a.a.i_2.class);
                        f.f.b.e.a.a_8 = new f.f.b.f.a.a.d_2(module);
                    }
                    component = f.f.b.e.a.a_8;
                }
                appUpdateManager = (AppUpdateManager) component.f_4.zza();
                appUpdateManager.d(updateListener);
            }
            f.f.b.f.a.h.q<f.f.b.f.a.a.a> task = appUpdateManager.b();
            task.a(f.f.b.f.a.h.d_2.a, new StoreUpdateListener(this));
        }

        boolean performTutorial;
        final int TUTORIAL_VERSION = 3;
        SharedPreferences prefs = getSharedPreferences("TUTORIAL", 0);
        performTutorial = ( prefs.getInt("viewedTutorialVersion", 0) != TUTORIAL_VERSION );

        if (performTutorial && AppConfig.getInstance().getBoolean("show_tutorial_start")) {
            prefs.edit().putInt("viewedTutorialVersion", TUTORIAL_VERSION).apply();

            Intent intent = new Intent(this, TutorialActivity.class);
            startActivityForResult(intent, 1004);

            shouldShowDialogs = false;
        } else {
            // Check if we have a FCM notification for a gift
            Bundle fcmData = getIntent().getBundleExtra("com.bridemex.radars_uk_free.FCM_DATA");
            if (fcmData != null) {
                handleFcmGift(fcmData);
            }

            // Wait for GPS update
            Helpers.registerReceiverForAction("GPSStatusUpdateMessage", LocalBroadcastManager.b(this), gpsStatusReceiver);

            // Wait for the tracker to start
            if (GPSTracker.locationTracker == null) {
                Helpers.registerReceiverForAction("ServiceStartedMessage", LocalBroadcastManager.b(this), serviceStartedReceiver);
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

        if (!performTutorial) {
            // If we haven't logged yet, try to show the login flow
            boolean loginDialogShows = false;
            Account account = Account.getCurrent();
            if (account == null) {
                SharedPreferences sp = Settings2.getPreferences();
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
                if (!sp.getBoolean("rb_account_registered", false)) {
                    if (DebugFlags.enabled)
                        Logger.debug("ACCOUNT", "Account not registered: retry");
                    AppUtils.registerAccount(account);
                }
            }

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

        Object obj = GoogleApiAvailability.c;
        GoogleApiAvailability availability = GoogleApiAvailability.d;
        int playServicesStatus = availability.e(this, f.f.b.d.f.f_2.a_8);
        AppConfig.setUserProperty("google_play_services_availability", String.valueOf(playServicesStatus));
        if (playServicesStatus != 0 && availability.g(playServicesStatus)) {
            if (playServicesDialog == null || !playServicesDialog.isShowing()) {
                playServicesDialog = availability.f(this, playServicesStatus, 1001);
                playServicesDialog.setCancelable(false);
                playServicesDialog.show();
            }
        }

        // Show the battery optimization warning once
        boolean batteryWarningShown = false;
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
                RunOnceHelper.deleteVar("goproAfterLogin");
                AppConfig.DataStore.createDialog(this, RadarMapFragment.radarSource).show();
            }
        }

        // Check if we are showing a dialog now
        if (CustomAlertDialog.isShowingDialog()) {
            shouldShowDialogs = false;
        }

        if (shouldShowDialogs) {
            finishLaunchApp();
        } else {
            Helpers.registerReceiverForAction("DialogQueueEmptyMessage", LocalBroadcastManager.b(this), dialogQueueReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("resolvingGps", resolvingGps);
        outState.putBoolean("updateChecked", updateChecked);
    }
}
