/*
 * Floating overlay that switches among three views: a default view summarising the nearest alert,
 * a live alert panel, and a confirmation panel with a timed countdown. Local broadcasts drive it.
 * Location messages refresh the nearest-alert summary from GPSTracker state, and alert-update
 * messages fill the alert panel. A close message returns to the default view, or opens the
 * confirmation panel if the radar came within 100. Views are looked up and receivers registered
 * only in onAttachedToWindow, so the panel fields stay null until the view is attached. The close
 * button collapses the window group and slides the whole overlay sideways through the
 * WindowManager.
 */
package com.bridemex.radarbot.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radars_uk_free.R;

import app.radar.AppConfig;
import app.radar.AppUtils;
import app.radar.RadarWebApi;
import app.radar.Settings2;
import app.alert.AlertRenderer;
import app.alert.RadarAlert;
import app.alert.RadarDatabase;
import app.alert2.AlertClickListener;
import app.alert2.GpsStopCallback;
import app.alert2.NotifyAlertClickListener;
import app.alert2.OverlayClickListener;
import app.alert2.ReportCallback;
import app.alert2.WrongClickListener;
import app.skin.SkinTinter;

public class RadarOverlay extends ConstraintLayout {

    public static final int DEFAULT_STATE = 0;

    public View windowGroup;
    public View newAlertButton;
    public AppCompatImageButton closeButton;
    public RadarAlertPanel alertPanel;
    public ConfirmAlertPanel confirmPanel;
    /**
     * True while the user has collapsed the overlay; alert updates and the pending-radar handoff
     * are skipped while it is set.
     */
    public boolean windowHidden;

    public RadarOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public class AlertPanel {
        public final View view;

        public AlertPanel(View view) {
            this.view = view;
        }
    }

    /**
     * Panel asking the user to confirm or reject the radar last passed; a progress bar fills over
     * five seconds and the panel hides itself when it completes.
     */
    public class ConfirmAlertPanel extends AlertPanel {

        public AnimatorSet animator;
        public RadarAlert radar;
        public final TimeInterpolator interpolator = new LinearInterpolator();
        /**
         * Looked up through the enclosing overlay rather than through this panel's view, so the id
         * must be unique within the whole overlay layout.
         */
        public final ProgressBar progressBar = findViewById(R.id.progressView);
        /**
         * Ending normally hides the panel; the listener detaches itself first so the hidePanel
         * call and any later cancel do not reach it again.
         */
        public final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                animator.removeListener(this);
                try {
                    hidePanel();
                } catch (Exception ignored) { }
            }

            // A cancelled run drops every listener, so the end callback that follows a cancel
            // cannot hide the panel a second time.
            @Override public void onAnimationCancel(Animator animation) {
                animator.removeAllListeners();
            }
        };

        public ConfirmAlertPanel(View view) {
            super(view);
            findViewById(R.id.confirmButton).setOnClickListener(new OverlayClickListener(this));
            findViewById(R.id.wrongButton).setOnClickListener(new WrongClickListener(this));
        }

        /**
         * Stops any running countdown before swapping back to the default view, so a stale
         * animator cannot later fire hidePanel on a new panel state.
         */
        public final void hidePanel() {
            if (animator != null) {
                animator.removeListener(animatorListener);
                animator.cancel();
                animator = null;
            }
            defaultView.setVisibility(VISIBLE);
            view.setVisibility(GONE);
         }

        /**
         * Hides the panel first and then sends the vote, so the UI returns to the default view
         * whatever the network call does.
         */
        public final void reportRadar(boolean report) {
            hidePanel();
            AppConfig.Helper.trackEvent(getContext(), "rate_Alert", null, 3);
            // Category 11 goes through confirmAlert with only the id, while every other category
            // sends the whole radar to confirmRadar.
            if (radar.category != 11) {
                RadarWebApi.confirmRadar(radar, report, new ReportCallback(this));
            } else {
                RadarWebApi.confirmAlert(radar.id, report, new GpsStopCallback(report));
            }
        }
    }

    /**
     * Panel shown while an alert is active, holding the speed, distance, image and reliability
     * views that the alert receiver fills.
     */
    public class RadarAlertPanel extends AlertPanel {

        public final View frame;
        public final TextView speedText;
        public final TextView unitText;
        public final ImageView radarImage;
        public final TextView reliabilityText;
        public final ReliabilityBarView reliabilityBar;
        public final ProgressBar distanceProgress;
        public final TextView distanceLabel;

        /**
         * Compared against the current time in the alert receiver, which skips updates arriving
         * less than 10000 ms after this value.
         */
        public long lastUpdate;
        /**
         * Set when an update reports a distance of 100 or less, and read when the close message
         * arrives to decide whether to ask for confirmation.
         */
        public RadarAlert pendingRadar;

        public RadarAlertPanel(View view) {
            super(view);
            frame = findViewById(R.id.frame_radar);
            speedText = view.findViewById(R.id.tv_alert_vel);
            unitText = view.findViewById(R.id.tv_units_vel);
            radarImage = view.findViewById(R.id.iv_image);
            reliabilityText = view.findViewById(R.id.reliabilityLabel);
            reliabilityBar = view.findViewById(R.id.reliabilityBarView);
            distanceProgress = view.findViewById(R.id.pb_distance);
            distanceLabel = view.findViewById(R.id.tv_alert_distance);
            view.setOnClickListener(new AlertClickListener(this));
        }

        /**
         * Runs on the close message. It does nothing if the overlay is collapsed or this panel is
         * not showing; otherwise it falls back to the default view.
         */
        public final void showPendingRadar() {
            if (windowHidden) return;
            if (view.getVisibility() != VISIBLE) return;
            defaultView.setVisibility(VISIBLE);
            view.setVisibility(GONE);
            // With a pending radar, the default view just restored is hidden again and the
            // confirmation panel is shown with a fresh countdown.
            if (pendingRadar != null) {
                confirmPanel.radar = pendingRadar;
                if (confirmPanel.view.getVisibility() != VISIBLE) {
                    defaultView.setVisibility(GONE);
                    alertPanel.view.setVisibility(GONE);
                    confirmPanel.view.setVisibility(VISIBLE);
                }
                // Any countdown still running from an earlier radar is cancelled without its
                // listener, so it cannot hide the new panel.
                if (confirmPanel.animator != null) {
                    confirmPanel.animator.removeListener(confirmPanel.animatorListener);
                    confirmPanel.animator.cancel();
                    confirmPanel.animator = null;
                }
                confirmPanel.progressBar.setProgress(0);
                // Animates progress from 0 to the bar's max over 5000 ms with a linear
                // interpolator; for example, with max 100 the bar reads 50 after 2.5 s.
                confirmPanel.animator = new AnimatorSet().setDuration(5000);
                confirmPanel.animator.setInterpolator(confirmPanel.interpolator);
                confirmPanel.animator.play(ObjectAnimator.ofInt(confirmPanel.progressBar, "progress", confirmPanel.progressBar.getMax()));
                confirmPanel.animator.start();
                // The listener is attached after start, so it receives the end of this run and
                // hides the panel when the bar is full.
                confirmPanel.animator.addListener(confirmPanel.animatorListener);
            }
        }
    }

    /**
     * Idle view shown whenever neither the alert panel nor the confirmation panel is visible.
     */
    public View defaultView;
    public View nearestLayout;
    public View noNearestLayout;
    public AppCompatImageView nearestImage;
    public AppCompatTextView nearestText;
    public AppCompatTextView distanceText;

    /**
     * Both location actions are routed here and simply re-read GPSTracker state; the intent
     * contents are not used.
     */
    public final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDisplay();
        }
    };

    public final BroadcastReceiver alertReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // When alerts are disabled in settings, both update and close messages are ignored, so
            // the panels keep whatever state they had.
            if (Settings2.getInstance().alertsDisabled) return;
            switch (intent.getAction()) {

                case "GPSUpdateAlertMessage":
                {
                    // Missing extras read as -1; a speed of -1 is shown as a dash, and a distance
                    // of -1 leaves the progress bar at 0.
                    int distance = intent.getIntExtra("distance", -1);
                    int speed = intent.getIntExtra("speed", -1);
                    // ignore updates for 10 seconds after the last one was recorded
                    if (System.currentTimeMillis() - alertPanel.lastUpdate < 10000) break;
                    alertPanel.lastUpdate = 0;
                    if (windowHidden) break;
                    GPSTracker gps = GPSTracker.instance;
                    if (gps == null) break;
                    RadarAlert alert = gps.currentAlert;
                    if (alert == null) break;

                    // First update of an alert: the other views are hidden, the reliability bar is
                    // reset to 0 without animation so it climbs from empty, and any old pending
                    // radar is cleared.
                    if (alertPanel.view.getVisibility() != VISIBLE) {
                        defaultView.setVisibility(GONE);
                        confirmPanel.view.setVisibility(GONE);
                        alertPanel.reliabilityBar.setReliabilityLevel(0);
                        alertPanel.pendingRadar = null;
                        alertPanel.view.setVisibility(VISIBLE);
                    }
                    // Once an update reaches 100 or less, the alert stays pending even if later
                    // updates report more, until the panel is shown anew.
                    if (distance <= 100) {
                        alertPanel.pendingRadar = alert;
                    }
                    RadarDatabase database = RadarDatabase.getInstance();
                    alertPanel.distanceLabel.setText(AppConfig.DataStore.format("%d %s", distance, database.subunitDistance));
                    alertPanel.speedText.setText(speed < 0 ? "-" : String.valueOf(speed));
                    alertPanel.unitText.setText(database.speedUnit);
                    Bitmap bitmap = AlertRenderer.renderAlert('a', alert);
                    alertPanel.radarImage.setImageBitmap(bitmap);

                    // The value from getSpeedLimit sets the bar's max, and the bar fills as
                    // distance shrinks; with max 500 and distance 200, progress is 300.
                    int alertDistance = alert.getSpeedLimit();
                    alertPanel.distanceProgress.setMax(alertDistance);
                    if (distance >= 0 && distance <= alertDistance) {
                        alertPanel.distanceProgress.setProgress(alertDistance - distance);
                    } else {
                        alertPanel.distanceProgress.setProgress(0);
                    }

                    // A speed of 0 counts as no limit and always uses the ok colour; with a limit
                    // of 50, a speed of 62 turns the frame to the over colour.
                    int speedLimit = alert.speed;
                    int colorRes = speedLimit != 0 && speed > speedLimit
                            ? R.color.radar_speed_over
                            : R.color.radar_speed_ok;
                    int color = getContext().getResources().getColor(colorRes);
                    SkinTinter.tintView(alertPanel.frame, color, 0);

                    // Reliability 0 is shown as level 1, so the label, colour and bar never use
                    // entry 0.
                    int reliability = alert.reliability;
                    if (reliability == 0) {
                        reliability = 1;
                    }
                    // The reliability value indexes the string array directly, so the array must
                    // have an entry for every level the alert can carry.
                    String reliabilityName = getContext().getResources()
                            .getStringArray(R.array.reliability)[reliability];
                    alertPanel.reliabilityText.setText(getContext().getString(R.string.reliability_fmt, reliabilityName));
                    alertPanel.reliabilityText.setTextColor(AppUtils.reliabilityColor(reliability));
                    alertPanel.reliabilityBar.setLevelAnimated(reliability, true);
                }
                break;

                case "GPSCloseAlertMessage":
                    alertPanel.showPendingRadar();
                    break;
            }
        }
    };

    /**
     * Rebuilds the default view from GPSTracker's shared fields; returns without changes when no
     * tracker instance exists.
     */
    public final void updateDisplay() {
        GPSTracker gps = GPSTracker.instance;
        if (gps == null) return;
        RadarDatabase database = RadarDatabase.getInstance();
        Location lastLocation = gps.lastLocation;
        RadarAlert alert = gps.currentAlert;
        final double distance = gps.currentDistance;

        // The nearest-alert block needs both a known location and a current alert; otherwise the
        // no-nearest layout is shown instead.
        boolean nearestVisible = (lastLocation != null && alert != null);
        noNearestLayout.setVisibility(nearestVisible ? GONE : VISIBLE);
        nearestLayout.setVisibility(nearestVisible ? VISIBLE : GONE);

        if (nearestVisible) {
            BitmapDrawable drawable = AlertRenderer.renderDrawable('i', alert.getRadarInfo(), AlertRenderer.alertParams(alert, null));
            nearestImage.setImageDrawable(drawable);

            nearestText.setText(alert.getRadarInfo().getName(0));
            distanceText.setText(database.formatDistance(distance));
        }

        // INVISIBLE rather than GONE keeps the button's space in the layout while no trip is
        // running.
        boolean enabled = gps.tripStarted;
        newAlertButton.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    public final OnClickListener newAlertClickListener = new NotifyAlertClickListener(this);

    /**
     * Each click toggles the collapsed state: the window group is hidden or shown, the close
     * button rotates to 45 or back to 0, and the overlay shifts horizontally.
     */
    public OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            windowHidden = !windowHidden;
            int visibility = windowHidden ? View.GONE : View.VISIBLE;
            // The cast assumes the overlay was added directly to a WindowManager, since the same
            // params are passed back to updateViewLayout below.
            final WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            windowGroup.setVisibility(visibility);
            windowGroup.requestLayout();

            float rotation = windowHidden ? 45 : 0;
            AnimatorSet animator = new AnimatorSet().setDuration(100);
            animator.setInterpolator(new LinearInterpolator());
            animator.play(ObjectAnimator.ofFloat(closeButton, "rotation", rotation));
            animator.start();

            // The shift is 130 density-independent pixels; at density 2 the overlay moves 260 px
            // right when collapsing and back left when expanding.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            if (windowHidden) {
                params.x += metrics.density * 130;
            } else {
                params.x -= metrics.density * 130;
            }

            WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(RadarOverlay.this, params);
        }
    };

    /**
     * Lookups must come before building the panels and before updateDisplay, and receivers are
     * registered last so no broadcast reaches a null field.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) return;

        defaultView = findViewById(R.id.view_default);
        windowGroup = findViewById(R.id.group_window);
        nearestLayout = findViewById(R.id.layout_nearest);
        noNearestLayout = findViewById(R.id.layout_no_nearest);
        nearestImage = findViewById(R.id.image_nearest);
        nearestText = findViewById(R.id.text_nearest);
        distanceText = findViewById(R.id.text_distance);
        newAlertButton = findViewById(R.id.button_new_alert);
        newAlertButton.setOnClickListener(newAlertClickListener);
        closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener(closeClickListener);
        // Panels are built here, after inflation, because their constructors look up child views
        // and attach click listeners.
        alertPanel = new RadarAlertPanel(findViewById(R.id.view_alert));
        confirmPanel = new ConfirmAlertPanel(findViewById(R.id.view_confirm));

        updateDisplay();

        // register for change
        LocalBroadcastManager localBM = LocalBroadcastManager.getInstance(getContext());
        // The same receiver object is registered once per action.
        localBM.registerReceiver(locationReceiver, new IntentFilter("GPSLocationUpdateMessage"));
        localBM.registerReceiver(locationReceiver, new IntentFilter("GPSLocationBackgroundUpdateMessage"));
        localBM.registerReceiver(alertReceiver, new IntentFilter("GPSUpdateAlertMessage"));
        localBM.registerReceiver(alertReceiver, new IntentFilter("GPSCloseAlertMessage"));
    }

    /**
     * Unregisters both receivers so broadcasts stop reaching views that are no longer attached.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode()) return;
        LocalBroadcastManager localBM = LocalBroadcastManager.getInstance(getContext());
        localBM.unregisterReceiver(locationReceiver);
        localBM.unregisterReceiver(alertReceiver);
    }

}
