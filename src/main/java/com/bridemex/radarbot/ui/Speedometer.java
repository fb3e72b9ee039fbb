/*
 * Shows a speed gauge: a needle rotated from the current speed, a digital readout in the
 * database's speed unit, a ring clipped to the configured speed limit and a GPS status LED. When
 * attached to a window it reads the latest GPS fix and the stored limit. It then observes a
 * lifecycle: the owning component's, or, when none is found, one driven by the screen's on, off
 * and unlock broadcasts. On resume it subscribes to local GPS and settings broadcasts, which call
 * refreshFromGps and refreshSpeedLimit. On detach it unsubscribes, stops observing and stops the
 * screen-driven lifecycle, and skin color changes tint the face and needle.
 */
package com.bridemex.radarbot.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radars_uk_free.R;

import app.core.util.Logger;
import app.radar.Settings2;
import app.radar.DebugFlags;
import app.radar.StyleableAttrs;
import app.alert.RadarDatabase;
import app.skin.SkinManager;
import app.skin.SkinTinter;
import app.skin.Skinnable;
import app.text.util.Helpers;
import app.shared.android.util.CommonUtils;

public class Speedometer extends FrameLayout implements LifecycleObserver, Skinnable {
    public static final int ZERO = 0;

    /**
     * NaN, so the first showSpeed call always passes its equality check, because NaN never equals
     * any value.
     */
    public float speed = Float.NaN;
    /**
     * -1 until the first setSpeedLimit; any other value, including 0, differs from it and triggers
     * a ring update.
     */
    public float speedLimit = -1.0f;
    /**
     * Set in onAttachedToWindow and used by onDetachedFromWindow, so a detach is expected to
     * follow an attach.
     */
    public Lifecycle lifecycle;
    /**
     * Started only when no lifecycle owner is found; its started flag makes stop a no-op
     * otherwise.
     */
    public ScreenLifecycleOwner screenWatcher = new ScreenLifecycleOwner();
    /**
     * Prefix for debug messages, naming the lifecycle source chosen in getValidLifeCycle; empty
     * before the first attach.
     */
    public String logTag = "";

    public AppCompatImageView foreground;
    public AppCompatImageView needle;
    public ClipImageView ring;
    public AppCompatImageView led;
    public AppCompatTextView speedText;
    public AppCompatTextView unitsText;

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.speedometer, this);
        AppCompatImageView background = view.findViewById(R.id.background);
        foreground = view.findViewById(R.id.foreground);
        ring = view.findViewById(R.id.ring);
        led = view.findViewById(R.id.led);
        needle = view.findViewById(R.id.needle);
        speedText = view.findViewById(R.id.text_speed);
        unitsText = view.findViewById(R.id.text_units);

        // Styleable index 0 switches automatic skinning; with no attribute set or no value it
        // stays on, so the view registers with the skin manager and receives setSkinColor.
        boolean autoSkin = true;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SPEEDOMETER);
            if (a != null) {
                if (a.hasValue(0)) {
                    autoSkin = a.getBoolean(0, true);
                }
                a.recycle();
            }
        }

        if (autoSkin) {
            SkinManager.getInstance().register(this);
        }
    }

    // Without an owning component the screen state drives the lifecycle
    private Lifecycle getValidLifeCycle() {
        LifecycleOwner lifecycleOwner = CommonUtils.getLifecycleOwner(this);
        Lifecycle lifecycle = null;
        if (lifecycleOwner != null) {
            lifecycle = lifecycleOwner.getLifecycle();
            logTag = lifecycleOwner.getClass().getSimpleName();
        } else {
            // start registers the screen receiver and moves this fallback lifecycle to resumed or
            // paused according to the current screen state.
            lifecycle = screenWatcher.getLifecycle();
            logTag = "Desktop";
            screenWatcher.start();
        }
        return lifecycle;
    }

    /**
     * Maps a speed linearly to a needle angle in degrees, clamped to 0..147. For example 20 gives
     * about 81.4, anything from about 36.1 upward gives 147, and negative values give 0.
     */
    public final float speedToAngle(float speed) {
        float angle = 4.0707693f * speed;
        if (angle < 0.0f) {
            angle = 0.0f;
        } else if (angle > 147.0f) {
            angle = 147.0f;
        }

        return angle;
    }

    public float getSpeed() {
        return speed;
    }

    public float getSpeedLimit() {
        return speedLimit;
    }

    static {
        new DecelerateInterpolator();
    }

    public final void log(String message) {
        if (DebugFlags.DEBUG) {
            Logger.debug("Speedometer", String.format("[%s] %s", logTag, message));
        }
    }

    public void showSpeed(float speed, boolean animate) {
        // Skips work when the value is unchanged; the NaN start value guarantees that the first
        // call proceeds.
        if (speed == this.speed) {
            return;
        }
        this.speed = speed;

        String text;
        // The layout preview has no database, so it shows the raw rounded value with the SI unit
        // and leaves the needle untouched.
        if (isInEditMode()) {
            int s = Math.round(speed);
            text = String.valueOf(s);
            speedText.setText(text);
            unitsText.setText(R.string.unit_speed_si);
            return;
        }
        RadarDatabase db = RadarDatabase.getInstance();
        float convertedSpeed = db.convertSpeed(speed);
        // Negative speeds, such as the -1 used when there is no fix, show a dash, and the needle
        // then rests at angle 0.
        text = speed >= 0.0f ? String.valueOf(Math.round(convertedSpeed)) : "-";
        speedText.setText(text);
        unitsText.setText(db.speedUnit);

        // The parameter is reused for the rotation: the clamped angle shifted by -147, so speed 0
        // points at -147 degrees and the top of the scale at 0. The angle comes from the raw
        // speed, not from the converted value shown as text.
        speed = speedToAngle(this.speed) + -147.0f;
        if (animate) {
            // GPS broadcasts ask for animation; the call made on attach sets the rotation
            // directly.
            needle.animate().rotation(speed).start();
        } else {
            needle.setRotation(speed);
        }
    }

    public final void refreshFromGps(boolean animate) {
        if (isInEditMode()) {
            setSpeed(ZERO);
            led.setImageResource(R.drawable.red_light);
            return;
        }

        // -1 stands for no speed available and is rendered as a dash.
        float speed = -1.0f;
        Location loc = null;
        GPSTracker gps = GPSTracker.instance;

        if (gps != null) {
            loc = gps.lastLocation;
        }

        // Without a tracker the status is taken as 1, so the LED shows disabled; only status 2
        // lights it.
        int status = gps != null ? gps.gpsStatus : 1;

        if (loc != null) {
            // Prefers the fix's own speed and falls back to the tracker's calculated speed when
            // the fix has none.
            if (loc.hasSpeed()) {
                speed = loc.getSpeed();
            } else if (gps != null) {
                speed = gps.calculatedSpeed;
            }
        }
        showSpeed(speed, animate);

        led.setImageResource(status == 2
                ? R.drawable.gps_icon_enabled
                : R.drawable.gps_icon_disabled);
    }

    public final void refreshSpeedLimit() {
        if (isInEditMode()) {
            setSpeedLimit(ZERO);
            return;
        }
        // The stored limit is divided by the database unit factor before going through the same
        // angle mapping as the needle.
        double speedLimit = Settings2.getInstance().getSpeedLimit();
        RadarDatabase db = RadarDatabase.getInstance();
        setSpeedLimit((float) (speedLimit / db.unitSpeedFactor));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Draws the current state at once, before any broadcast arrives.
        refreshFromGps(false);
        refreshSpeedLimit();
        lifecycle = getValidLifeCycle();
        // Adding the observer replays missed events, so if the lifecycle is already resumed,
        // onResume runs now and subscribes the receivers.
        lifecycle.addObserver(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Matches the edit-mode skip in onResume, where nothing was registered.
        if (!isInEditMode()) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
            lbm.unregisterReceiver(gpsReceiver);
            lbm.unregisterReceiver(settingsReceiver);
        }
        lifecycle.removeObserver(this);
        // Has no effect when the owner's lifecycle was used, since the screen watcher then never
        // started.
        screenWatcher.stop();
    }

    /**
     * Lifecycle whose state follows screen visibility: resumed while the screen is on and
     * unlocked, paused otherwise, and started and stopped by the enclosing view.
     */
    public class ScreenLifecycleOwner implements LifecycleOwner {
        public boolean started = false;

        public final LifecycleRegistry lifecycleRegistry;
        public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case Intent.ACTION_SCREEN_ON:
                        KeyguardManager keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
                        // A screen turned on behind the lock screen stays paused; the later
                        // USER_PRESENT broadcast resumes it after unlock.
                        if (keyguardManager.inKeyguardRestrictedInputMode()) {
                            return;
                        }
                        // fall thru
                    case Intent.ACTION_USER_PRESENT:
                        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
            }
        };

        ScreenLifecycleOwner() {
            lifecycleRegistry = new LifecycleRegistry(this);
        }

        public void start() {
            // The started flag, checked under the lock, keeps the system receiver from being
            // registered twice.
            synchronized (this) {
                if (!started) {
                    // ON_START comes first, so the following resume or pause event is applied from
                    // the started state.
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);

                    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                    filter.addAction(Intent.ACTION_SCREEN_OFF);
                    filter.addAction(Intent.ACTION_USER_PRESENT);
                    getContext().registerReceiver(screenReceiver, filter);

                    // Broadcasts report only changes, so the current screen state is read once
                    // here.
                    updateLifecycleState();
                    started = true;
                }
            }
        }

        public final void updateLifecycleState() {
            // In the layout preview the screen counts as on and unlocked, so the preview lifecycle
            // resumes.
            boolean screenOn = isInEditMode()
                    || ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn();

            boolean inKeyguardRestrictedInputMode = !isInEditMode()
                    && ((KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();

            // Visible only while the screen is on and not locked
            boolean visible = screenOn && !inKeyguardRestrictedInputMode;

            if (visible) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            } else {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            }
        }

        public void stop() {
            synchronized (this) {
                if (started) {
                    // Unregisters only when started, keeping register and unregister calls paired.
                    getContext().unregisterReceiver(screenReceiver);
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    started = false;
                }
            }
        }

        @Override
        public Lifecycle getLifecycle() {
            return lifecycleRegistry;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (DebugFlags.DEBUG) {
            log("onPause");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (DebugFlags.DEBUG) {
            log("onResume");
        }
        // Receivers are registered on each resume and removed only in onDetachedFromWindow.
        if (!isInEditMode()) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
            Helpers.registerReceiverForAction("GPSLocationUpdateMessage", lbm, gpsReceiver);
            Helpers.registerReceiverForAction("GPSLocationBackgroundUpdateMessage", lbm, gpsReceiver);
            Helpers.registerReceiverForAction("GPSStatusUpdateMessage", lbm, gpsReceiver);
            Helpers.registerReceiverForAction("SettingsSavedMessage", lbm, settingsReceiver);
        }
    }

    /**
     * All three GPS actions redraw the speed and LED with animation.
     */
    public final BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "GPSLocationUpdateMessage":
                case "GPSLocationBackgroundUpdateMessage":
                case "GPSStatusUpdateMessage":
                    refreshFromGps(true);
                    break;
            }
        }
    };

    /**
     * Re-reads the speed limit whenever settings are saved.
     */
    public final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "SettingsSavedMessage":
                    refreshSpeedLimit();
                    break;
            }
        }
    };

    @Override
    public void setSkinColor(int color) {
        // Only the face and needle are tinted; the ring, LED and texts keep their own colors.
        SkinTinter.tintImage(foreground, color);
        SkinTinter.tintImage(needle, color);
    }

    public void setSpeed(float speed) {
        showSpeed(speed, false);
    }

    public void setSpeedLimit(float limit) {
        if (limit != this.speedLimit) {
            this.speedLimit = limit;
            float angle = speedToAngle(this.speedLimit);
            // Turns the angle into a fraction of a full circle for the ring clip: a limit of 20
            // gives 81.4 / 360, about 0.226.
            float clip = angle / 360.0f;
            ring.setClipSize(clip);
        }
    }
}
