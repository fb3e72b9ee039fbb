/*
 * Shows live speed and radar data on a watch screen, switching between a speedometer layout and an
 * alert layout depending on each Data's alert flag. Data arrives as one-shot events from the
 * PayLoad singleton's observable. In interactive mode each event is drawn at once. In ambient mode
 * the latest event is stored and drawn on a 3-second alarm loop that
 * refreshDisplayAndSetNextUpdate keeps rescheduling. A 10-second handler timeout, restarted by
 * each non-null event, falls back to a disconnected view. The alarm receiver is registered only
 * between onResume and onPause, and onPause cancels any pending alarm.
 */
package com.bridemex.radarbot.wearapp.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bridemex.radarbot.wearapp.R;
import com.bridemex.radarbot.wearapp.model.Data;
import com.bridemex.radarbot.wearapp.model.ViewState;
import com.bridemex.radarbot.wearapp.repository.PayLoad;
import com.bridemex.radarbot.wearapp.util.EventWrapper;

public class MainActivity extends WatchActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * If no non-null data event arrives within this many milliseconds after the timer starts,
     * setDisconnected runs.
     */
    private static final long TIMEOUT = 10 * 1000; // 10 sec
    /**
     * Ambient refreshes are aligned to multiples of this period on the wall clock.
     */
    private static final long AMBIENT_INTERVAL_MS = 3000; // 3s
    private static final String AMBIENT_UPDATE_ACTION = "com.bridemex.radars_uk_free.action.AMBIENT_UPDATE";

    private View speedBackgroundView;

    private View speedometerLayout;
    private View radarInfoView;
    private ImageView ivRadar;
    private TextView tvDistance;
    private ImageView ivLogo;
    private TextView tvUserSpeed;
    private TextView tvSpeedUnits;

    private View alertLayout;
    private AppCompatTextView tvUserSpeedAlert;
    private AppCompatTextView tvSpeedUnitsAlert;
    private AppCompatImageView ivRadarAlert;
    private View[] reliabilityViews;

    private AppCompatTextView tvDistanceAlert;

    private Handler handler;
    private Runnable timeoutAction;
    /**
     * Holds data received while ambient until the next refresh draws it; it is cleared after
     * drawing, so a refresh with nothing new leaves the screen as is.
     */
    private Data data;
    private PendingIntent ambientUpdatePendingIntent;
    private AlarmManager ambientUpdateAlarmManager;
    private BroadcastReceiver ambientUpdateBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        binUi();
        initObserver();
        handler = new Handler();
        // Kept as one Runnable instance so cancelTimeout can remove exactly the callbacks
        // startTimeout posted.
        timeoutAction = this::setDisconnected;
        ambientUpdateAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent ambientUpdateIntent = new Intent(AMBIENT_UPDATE_ACTION);

        // Request code 0 and FLAG_UPDATE_CURRENT give the same PendingIntent on every lookup, so
        // each cancel() call matches the alarm that setExact or set scheduled.
        ambientUpdatePendingIntent = PendingIntent.getBroadcast(
                this, 0, ambientUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Each alarm broadcast redraws and schedules the next alarm, which keeps the ambient loop
        // going.
        ambientUpdateBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                refreshDisplayAndSetNextUpdate();
            }
        };

    }

    @Override
    protected void onDestroy() {
        // Removes a pending timeout so setDisconnected cannot run on views of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewState.isMainActivityInForeground = true;
        // Android 13 added the export flag; NOT_EXPORTED keeps other apps from firing this action,
        // while the alarm's own PendingIntent still reaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(ambientUpdateBroadcastReceiver, new IntentFilter(
                    AMBIENT_UPDATE_ACTION), RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(ambientUpdateBroadcastReceiver, new IntentFilter(
                    AMBIENT_UPDATE_ACTION));
        // Starts the disconnect countdown on every resume, so with no incoming data the screen
        // shows the disconnected state after 10 seconds.
        startTimeout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ViewState.isMainActivityInForeground = false;
        // Once the receiver is gone the alarm would fire with no listener, so it is cancelled too,
        // which ends the ambient loop until refreshDisplayAndSetNextUpdate runs again.
        unregisterReceiver(ambientUpdateBroadcastReceiver);
        ambientUpdateAlarmManager.cancel(ambientUpdatePendingIntent);
    }

    @Override
    protected void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        // Draws any stored data and starts the 3-second alarm loop.
        refreshDisplayAndSetNextUpdate();
    }

    @Override
    protected void onExitAmbient() {
        super.onExitAmbient();
        // Stops the ambient alarm loop; the following call redraws, and since isAmbient is now
        // false it schedules no new alarm.
        ambientUpdateAlarmManager.cancel(ambientUpdatePendingIntent);
        refreshDisplayAndSetNextUpdate();
    }

    private void binUi() {
        speedBackgroundView = findViewById(R.id.speed_background_view);

        speedometerLayout = findViewById(R.id.layout_speedometer);
        radarInfoView = findViewById(R.id.radar_info_view);
        ivRadar = findViewById(R.id.ivRadar);
        tvDistance = findViewById(R.id.tvDistance);
        ivLogo = findViewById(R.id.ivLogo);
        tvUserSpeed = findViewById(R.id.tvUserSpeed);
        tvSpeedUnits = findViewById(R.id.tvSpeedUnits);

        alertLayout = findViewById(R.id.layout_alert);
        tvUserSpeedAlert = findViewById(R.id.tvUserSpeedAlert);
        tvSpeedUnitsAlert = findViewById(R.id.tvSpeedUnitsAlert);
        ivRadarAlert = findViewById(R.id.ivRadarAlert);
        // Index i holds the bar for reliability level i + 1, as used by setReliabilityLevel.
        reliabilityViews = new View[4];
        reliabilityViews[0] = findViewById(R.id.reliability_view_0);
        reliabilityViews[1] = findViewById(R.id.reliability_view_1);
        reliabilityViews[2] = findViewById(R.id.reliability_view_2);
        reliabilityViews[3] = findViewById(R.id.reliability_view_3);

        tvDistanceAlert = findViewById(R.id.tvDistanceAlert);
    }

    private void initObserver() {
        PayLoad.getInstance().getEventData().observe(this, (EventWrapper<Data> dataEventWrapper) -> {
            // Every delivery cancels the countdown first; a null or already-handled payload leaves
            // it cancelled, and only non-null data restarts it below.
            cancelTimeout();
            if (dataEventWrapper != null) {
                // Returns null if this event was already consumed, for example when the observable
                // redelivers its last value to a new observer.
                Data data = dataEventWrapper.getContentIfNotHandled();

                if (getAmbientController().isAmbient()) {
                    // A later event overwrites an earlier one not yet drawn, so only the newest
                    // data is shown at the next refresh.
                    if (data != null) this.data = data;
                    // Alerts are drawn at once even in ambient mode instead of waiting up to 3
                    // seconds for the alarm.
                    if (data != null && data.getShowAlert()) {
                        refreshDisplayAndSetNextUpdate();
                    }
                } else {
                    setData(data);
                }
                if (data != null) {
                    startTimeout();
                }
            }
        });
    }

    private void refreshDisplayAndSetNextUpdate() {
        // Cancelling first keeps at most one alarm pending, even when an alert forces an extra
        // refresh between ticks.
        ambientUpdateAlarmManager.cancel(ambientUpdatePendingIntent);
        if (data != null) {
            setData(data);
            data = null;
        }
        // Calculate the time the next update should occur and schedule an alarm for that time.
        if (getAmbientController().isAmbient()) {
            long timeMs = System.currentTimeMillis();
            long delayMs = AMBIENT_INTERVAL_MS
                    - (timeMs % AMBIENT_INTERVAL_MS);
            long triggerTimeMs = timeMs + delayMs;
            // From Android 12 an exact alarm needs the user's leave; without it the alarm is inexact.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ambientUpdateAlarmManager.canScheduleExactAlarms())
                ambientUpdateAlarmManager.setExact(
                        AlarmManager.RTC_WAKEUP,
                        triggerTimeMs,
                        ambientUpdatePendingIntent);
            else
                ambientUpdateAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerTimeMs, ambientUpdatePendingIntent);
        }
    }

    /**
     * Hides the radar and alert views, shows the logo with placeholder speed and units, and clears
     * the background with resource id 0.
     */
    private void setDisconnected() {
        speedometerLayout.setVisibility(View.VISIBLE);
        alertLayout.setVisibility(View.GONE);

        radarInfoView.setVisibility(View.GONE);
        ivLogo.setVisibility(View.VISIBLE);
        tvUserSpeed.setText(R.string.no_speed);
        tvSpeedUnits.setText(R.string.no_units);
        speedBackgroundView.setBackgroundResource(0);
    }

    private void setData(Data data) {
        if (data != null) {
            Log.d(TAG, "setData");

            if (data.getShowAlert()) {
                setAlertData(data);
            } else {
                setSpeedometerData(data);
            }
        }
    }

    private void setSpeedometerData(Data data) {
        speedometerLayout.setVisibility(View.VISIBLE);
        alertLayout.setVisibility(View.GONE);

        // A missing radar description hides the radar image and distance and shows the logo in
        // their place.
        boolean hasRadar = data.getRadarDescription() != null;
        radarInfoView.setVisibility(hasRadar ? View.VISIBLE : View.GONE);
        if (hasRadar) {
            ivRadar.setImageBitmap(data.getImage());
            tvDistance.setText(data.getDistance());
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setVisibility(View.VISIBLE);
        }
        tvUserSpeed.setText(String.valueOf(data.getUserSpeed()));
        tvSpeedUnits.setText(data.getSpeedUnit());

        int resId = 0;
        // A speed limit of 0 means no limit is known, so the background is cleared; otherwise only
        // speeds strictly above the limit are highlighted.
        if (data.getSpeedLimit() != 0 && data.getUserSpeed() > data.getSpeedLimit()) {
            resId = R.drawable.speed_over_limit_background;
        }
        speedBackgroundView.setBackgroundResource(resId);
    }

    private void setAlertData(Data data) {
        speedometerLayout.setVisibility(View.GONE);
        alertLayout.setVisibility(View.VISIBLE);

        ivRadarAlert.setImageBitmap(data.getImage());
        tvDistanceAlert.setText(data.getDistance());
        tvSpeedUnitsAlert.setText(data.getSpeedUnit());

        tvUserSpeedAlert.setText(String.valueOf(data.getUserSpeed()));
        setReliabilityLevel(data.getReliabilityLevel());
        int resId = 0;
        // With a known limit the alert always gets a coloured background, over or below; with
        // limit 0 the background is cleared.
        if (data.getSpeedLimit() != 0) {
            if (data.getUserSpeed() > data.getSpeedLimit()) {
                resId = R.drawable.speed_over_limit_background;
            } else {
                resId = R.drawable.speed_bellow_limit_background;
            }
        }
        speedBackgroundView.setBackgroundResource(resId);
    }

    /**
     * Clamps the level into 1 to 4, so 0 shows as 1 and 7 as 4. The matching bar is fully opaque
     * and the others fade by 0.06 per step away from it, starting at 0.3. Example for level 1: bar
     * 0 gets 1, bar 1 gets 0.24, bar 2 gets 0.18, bar 3 gets 0.12.
     */
    private void setReliabilityLevel(int reliabilityLevel) {
        if (reliabilityLevel < 1) {
            reliabilityLevel = 1;
        } else if (reliabilityLevel > 4) {
            reliabilityLevel = 4;
        }


        for (int i = 0; i < reliabilityViews.length; i++) {
            View view = reliabilityViews[i];
            if (i == reliabilityLevel - 1) {
                view.setAlpha(1f);
            } else {
                float alpha = (float) ( 0.3 - Math.abs((reliabilityLevel - 1) - i) * .06 );
                view.setAlpha(alpha);
            }
        }
    }

    private void startTimeout() {
        handler.postDelayed(timeoutAction, TIMEOUT);
    }

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutAction);
    }
}
