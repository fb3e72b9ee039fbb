/*
 * Sets up the process-wide application: onCreate initializes consent, Firebase App Check,
 * attribution, audio, crash handling and a shared Volley queue, and registers the application as
 * an observer of the whole process's lifecycle. The GPSTracker service is bound on demand.
 * startGpsService, the ServiceConnection and stopGpsService share the gpsTracker, serviceBound and
 * startPending fields, so a start requested before binding completes runs once the connection
 * arrives. Process pause and resume flip the static inBackground flag, drive the tracker's overlay
 * and broadcast local pause or resume messages. Static fields such as instance let other code
 * reach the application and its contexts.
 */
package com.bridemex.radarbot;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.safetynet.SafetyNetAppCheckProviderFactory;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.bridemex.radars_uk_free.R;

import app.auth.AuthManager;
import app.consent.ConsentFlow;
import app.core.util.Logger;
import app.radar.AppConfig;
import app.radar.core.AppInitializer;
import app.radar.AppUtils;
import app.radar.BaseActivity;
import app.radar.DebugFlags;
import app.radar.PrefsHelper;
import app.radar.Settings2;
import app.radar.UserDataSender;
import app.radar.core.StartupTasks;
import app.ads.InterstitialAd;
import app.radar.core.messaging.DisplayEvents;
import app.push.PushToken;
import app.rating.AppRating;
import app.security.TokenUpdateListener;
import app.security.UserVerification;
import app.sound.AudioRouter;
import ui.ToastHelper;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;

public class RadarApp extends Application implements Thread.UncaughtExceptionHandler, LifecycleObserver {
    /**
     * Set from the service binder in onServiceConnected and cleared in onServiceDisconnected; this
     * class reads it only when serviceBound is true or after a null check.
     */
    public GPSTracker gpsTracker = null;
    public boolean serviceBound = false;
    /**
     * True between a bindService call made by startGpsService and the connection callback; it
     * tells onServiceConnected to start tracking and tells stopGpsService that a binding exists to
     * undo.
     */
    public boolean startPending = false;

    /**
     * Assigned first in onCreate; static helpers such as hasLocationPermission and getAppContext
     * read it, so they need onCreate to have run.
     */
    public static RadarApp instance;
    public static ContextThemeWrapper themedContext;
    /**
     * Starts true and is flipped by the process lifecycle callbacks below.
     */
    public static boolean inBackground = true;
    public static boolean internalLocutions;

    /**
     * Captured in onCreate before this object replaces it, so uncaughtException can hand the crash
     * on instead of calling itself.
     */
    public Thread.UncaughtExceptionHandler previousExceptionHandler;

    /**
     * True when either fine or coarse location is granted, so coarse alone is enough.
     */
    public static boolean hasLocationPermission() {
        return (
                (ContextCompat.checkSelfPermission(instance, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(instance, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        );
    }

    /**
     * Finishes the current activity's task stack if an undestroyed activity exists, always stops
     * the GPS service, and ends the process with status 0 only when force is set.
     */
    public void exitApp(boolean force) {
        final BaseActivity activity = BaseActivity.getActivity();
        if (activity != null && !activity.isActivityDestroyed()) {
            activity.finishAffinity();
        }
        stopGpsService();
        if (force) { System.exit(0); }
    }

    /** Whether dialogs asked while driving keep the screen on (AppUtils.prepareDialog); off unless set. */
    public static boolean prepareDialogs;

    /** Gives the screen's brightness back to the system's setting. */
    public void restoreBrightness() {
        // Does nothing when no activity is current; BRIGHTNESS_OVERRIDE_NONE removes the window's
        // own override so the system value applies again.
        final BaseActivity activity = BaseActivity.getActivity();
        if (activity != null) {
            android.view.WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.screenBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * Sets the flag and logs only on the first switch; onCreate resets it to false on each process
     * start.
     */
    public static void enableInternalLocutions() {
        if (!internalLocutions) {
            if (DebugFlags.LOG) Logger.debug("TTS", "useInternalLocutions");
            internalLocutions = true;
        }
    }

    public boolean isRtl() {
        return getResources().getBoolean(R.bool.is_rtl);
    }

    /**
     * The argument is used as the resource name, looked up in this app's own package.
     */
    public int getDrawableId(String packageName) {
        return getResourceId(packageName, "drawable");
    }

    public int getResourceId(String packageName, String defType) {
        // A null name gives 0 without a lookup; 0 is also what getIdentifier returns when nothing
        // matches, so a result of 0 covers both cases.
        return packageName != null ? getResources().getIdentifier(packageName, defType, getPackageName()) : 0;
    }

    public boolean isTrackerStarted() {
        // serviceBound is checked first so gpsTracker is not read before a connection; the tracker
        // counts as started once its lifecycle registry reaches STARTED or RESUMED.
        return serviceBound && gpsTracker.lifecycleRegistry.getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Registered on ProcessLifecycleOwner, so this fires for the process as a whole rather than
     * for each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppBackground() {
        inBackground = true;

        if (DebugFlags.LOG) Logger.debug("APP", "onPauseApp()");

        final BaseActivity activity = BaseActivity.getActivity();

        // First the case when GPS is disabled
        if (!Settings2.getInstance().backgroundTracking) {
            // With background tracking off the service is stopped outright, and no overlay is
            // updated.
            stopGpsService();
        } else if (GPSTracker.instance != null && (activity != null) && (activity.checkPauseReason(121))) {
            GPSTracker.instance.updateOverlay();
        }

        // Without the background alerts gift, warn that the overlay is locked
        if ((activity != null) && activity.checkPauseReason(112)) {
            InterstitialAd interstitialAd = AppUtils.interstitialAd;
            if (instance.isTrackerStarted() && !PrefsHelper.instance.hasGift(activity, "gift_background_alerts")) {
                ToastHelper.makeStyledToast(activity, activity.getString(R.string.overlay_locked_message), Toast.LENGTH_LONG).toast.show();
            }
        }

        final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        // sendBroadcastSync runs every matching local receiver before returning, so they have all
        // handled the pause before the analytics key is set.
        broadcaster.sendBroadcastSync(new Intent("com.renroren.app.PauseAppMessage"));

        // Analytics
        AppConfig.setCustomKey("background", true);
    }

    /**
     * Mirrors onAppBackground: clears inBackground, hides any tracker overlay and broadcasts the
     * resume message synchronously.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAppForeground() {
        inBackground = false;

        if (DebugFlags.LOG) Logger.debug("APP", "onResumeApp()");

        final GPSTracker tracker = GPSTracker.instance;
        if (tracker != null) tracker.stopOverlay();

        final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        broadcaster.sendBroadcastSync(new Intent("com.renroren.app.ResumeAppMessage"));

        // Analytics
        AppConfig.setCustomKey("background", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so static helpers used by later steps can reach the
        // application.
        instance = this;
        AppRating.initialize(this);
        // Counts launches: reads app_run_count, adds one and writes it back asynchronously; on the
        // first launch 0 becomes 1.
        Settings2.getPreferences().edit().putInt("app_run_count", Settings2.getPreferences().getInt("app_run_count", 0) + 1).apply();

        // Init Didomi consent SDK; failures are ignored
        Handler previousHandler = ConsentFlow.handler;
        try {
            // The consent flow's context and main-thread handler are set before its listener is
            // added, so they are in place if the listener is called during initialization.
            ConsentFlow.context = this;
            ConsentFlow.handler = new Handler(Looper.getMainLooper());
            Didomi.getInstance().setLogLevel(4);
            Didomi.getInstance().addEventListener(ConsentFlow.eventListener);
            Didomi.getInstance().initialize(this, new DidomiInitializeParameters("YOUR_DIDOMI_API_KEY"));
        } catch (Exception e) {}

        // Init firebase
        FirebaseApp.initializeApp(this);

        // Register listeners on the Firebase component
        String token = UserVerification.accessToken;
        // Relies on the default FirebaseApp initialized just above; FirebaseApp.getInstance throws
        // when no default app exists.
        FirebaseAppCheck component = FirebaseApp.getInstance().get(FirebaseAppCheck.class);
        component.installAppCheckProviderFactory(SafetyNetAppCheckProviderFactory.getInstance());
        // TokenUpdateListener is notified of each new App Check token.
        component.addAppCheckListener(TokenUpdateListener.INSTANCE);

        // Reset internal locutions
        internalLocutions = false;

        // The initializer joins Logger's listeners before StartupTasks.run, so it is already
        // registered when the startup tasks run.
        AppInitializer appInitializer = new AppInitializer(this);
        Logger.listeners.add(appInitializer);
        StartupTasks.run();

        // Initialize appsflyer
        AppsFlyerLib.getInstance().setAppInviteOneLink("YOUR_ONELINK_ID");
        AppsFlyerLib.getInstance().init(getString(R.string.AF_DEV_KEY), null, getApplicationContext());

        if (DebugFlags.LOG) Logger.debug("APP", "onCreate()");

        // Enable audio router
        AudioRouter.getInstance(this).audioActive = true;

        // Exception handler
        previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is read on the line above, before this call; reading it afterwards
        // would return this object and make uncaughtException call itself.
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Add lifecycle observer
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Fetch push token
        PushToken.fetchToken(UserDataSender.INSTANCE);

        // Register device data
        AppConfig.setCustomKey("device.manufacturer", Build.MANUFACTURER);
        AppConfig.setCustomKey("device.model", Build.MODEL);

        // Request night themes gift
        PrefsHelper.requestGift(this, "gift_night_themes");

        // Configure HERE credentials
        if (AuthManager.instance == null) {
            // Created only when absent, so an existing instance keeps its state.
            AuthManager.instance = new AuthManager();
        }
        AuthManager authManager = AuthManager.instance;
        // The same queue is stored as the manager's client and in its config, so both use one
        // queue.
        RequestQueue requestQueue = authManager.client = getLocationManager();
        authManager.config.requestQueue = requestQueue;
        // Both key strings pass through AppUtils.decodeKey before they are stored.
        String accessKeyId = AppUtils.decodeKey(getString(R.string.here_access_key_id));
        authManager.config.accessKeyId = accessKeyId;
        String accessKeySecret = AppUtils.decodeKey(getString(R.string.here_access_key_secret));
        authManager.config.accessKeySecret = accessKeySecret;

        // Set in-app messaging display component
        FirebaseInAppMessaging.getInstance().setMessageDisplayComponent(new DisplayEvents(this));
    }

    /**
     * Callbacks for the binding made in startGpsService.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (DebugFlags.LOG) Logger.debug("SERVICE", "onServiceConnected");

            GPSTracker.LocalBinder binder = (GPSTracker.LocalBinder) service;
            // The binder comes from a service in this process, so the cast gives direct access to
            // the running tracker.
            gpsTracker = binder.getTracker();

            // Each connection adds the observer once; its onDestroy removes it again.
            gpsTracker.lifecycleRegistry.addObserver(lifecycleObserver);

            serviceBound = true;
            // A start requested while binding was in progress runs now, once, with the pending
            // flag cleared first.
            if (startPending) {
                startPending = false;
                gpsTracker.startTracking();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            if (DebugFlags.LOG) Logger.debug("SERVICE", "onServiceDisconnected");
            // Called when the service's connection is lost, not on unbindService; all three fields
            // are reset so the next startGpsService binds again.
            gpsTracker = null;
            serviceBound = false;
            startPending = false;
        }

    };

    /**
     * Only logs the tracker's lifecycle; on destroy it detaches from the registry so it is not
     * left attached to a finished tracker.
     */
    public final LifecycleObserver lifecycleObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate() {
            if (DebugFlags.LOG) Logger.debug("SERVICE", "onCreate()");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            if (DebugFlags.LOG) Logger.debug("SERVICE", "onStart()");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            if (DebugFlags.LOG) Logger.debug("SERVICE", "onDestroy()");
            if (gpsTracker != null) {
                gpsTracker.lifecycleRegistry.removeObserver(lifecycleObserver);
            }
        }
    };

    /**
     * Example: the first call with nothing bound sets startPending and binds with
     * BIND_AUTO_CREATE, which creates the service; onServiceConnected then calls startTracking. A
     * later call while bound calls startTracking at once.
     */
    public void startGpsService() {
        if (DebugFlags.LOG) Logger.debug("SERVICE", "startService()");
        if (serviceBound) gpsTracker.startTracking();
        else {
            startPending = true;
            bindService(new Intent(this, GPSTracker.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void stopGpsService() {
        if (DebugFlags.LOG) Logger.debug("SERVICE", "stopService()");
        // startPending also counts, since a bindService call may be outstanding and must be
        // undone.
        if (serviceBound || startPending) {
            try {
                // A failing unbind is logged, not thrown, so the flags are still cleared and the
                // service still stopped.
                unbindService(serviceConnection);
            } catch (Exception e) { AppConfig.recordException(e); }
            serviceBound = false;
            startPending = false;
        }
        // Runs whether or not a binding existed, so a service that was also started is stopped.
        stopService(new Intent(this, GPSTracker.class));
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The message and stack trace are printed only when DebugFlags.LOG is set.
        if (DebugFlags.LOG) {
            Logger.debug("APP", "uncaughtException: " + e.getMessage());
            e.printStackTrace();
        }
        // The GPS service is stopped before the crash is passed to the previous handler, or before
        // the process exits with status -1 when there is none.
        stopGpsService();
        if (previousExceptionHandler != null) {
            previousExceptionHandler.uncaughtException(t, e);
        } else {
            System.exit(-1);
        }
    }

    /**
     * Holds the shared Volley RequestQueue; null until getLocationManager first runs.
     */
    public RequestQueue locationManager;

    /** Returns the shared Volley request queue, creating and starting it on first use.
     *
     * @return RequestQueue the shared request queue
     */

    public RequestQueue getLocationManager() {
        if (locationManager == null) {
            // Built on the application context so the queue is not tied to any activity;
            // Volley.newRequestQueue also starts it.
            locationManager = Volley.newRequestQueue(getApplicationContext(), new HurlStack());
        }
        return locationManager;
    }

    /** Get application context
     *
     * Returns the application context.
     *
     * @return Context a valid context
     */

    public static Context getAppContext() { return instance.getApplicationContext(); }

    /** Return a themed context wrapper
     *
     * The returned context comes from appContext but with the app theme applied.
     *
     * @return Context a themed wrapper context
     */

    static public Context getThemedContext() {
        // Created once and cached in the static field, so later calls return the same wrapper; the
        // first call needs onCreate to have set instance, since getAppContext reads it.
        if (themedContext == null) themedContext = new ContextThemeWrapper(getAppContext(), R.style.AppTheme);
        return themedContext;
    }

}
