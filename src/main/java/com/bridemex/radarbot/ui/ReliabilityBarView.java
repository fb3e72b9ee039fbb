/*
 * Four-segment bar showing a reliability level by highlighting one segment and dimming the rest.
 * Non-animated changes redraw at once. Animated changes step the displayed level one unit toward
 * the target every 200 ms on a Timer thread, posting a ReliabilityBarUpdater to the main looper
 * each step. The timer cancels itself once the displayed level equals the target.
 */
package com.bridemex.radarbot.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bridemex.radarbot.RadarApp;
import com.bridemex.radars_uk_free.R;

import app.support.ResourceUtils;
import app.radar.AppUtils;
import app.alert2.ReliabilityBarUpdater;

import java.util.Timer;
import java.util.TimerTask;

public class ReliabilityBarView extends LinearLayout {

    /**
     * Target level last requested, which can differ from displayedLevel while an animation is
     * running.
     */
    public View[] segments;
    public int level;
    public int displayedLevel;
    public Timer animTimer;
    public long animDelay = 200;

    // colors used when isInEditMode() == true
    public static final int[] segmentColors = { 0xffff1010, 0xffff8000, 0xffffff33, 0xff99ff33 };

    public ReliabilityBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.reliability_bar, this, true);
        segments = new View[4];
        segments[0] = findViewById(R.id.segment0);
        segments[1] = findViewById(R.id.segment1);
        segments[2] = findViewById(R.id.segment2);
        segments[3] = findViewById(R.id.segment3);
        updateSegments();
    }

    /**
     * Synchronized so the target and timer are swapped under one lock. A call made while the timer
     * runs only changes the target, and the running task steers toward it.
     */
    public synchronized void setLevelAnimated(final int level, boolean animate) {
        this.level = level;
        if (animate) {
            if (animTimer == null) {
                TimerTask task = new TimerTask() {
                    @Override public void run() {
                        if (displayedLevel < ReliabilityBarView.this.level) {
                            displayedLevel++;
                        } else if (displayedLevel > ReliabilityBarView.this.level) {
                            displayedLevel--;
                        }
                        Handler mainHandler = new Handler(getContext().getMainLooper());
                        mainHandler.post(new ReliabilityBarUpdater(ReliabilityBarView.this));
                        // Stopping is checked under the lock, so a concurrent call that changes
                        // the target is either seen here or finds no timer and starts a new one.
                        synchronized (ReliabilityBarView.this) {
                            if (displayedLevel == ReliabilityBarView.this.level) {
                                animTimer.cancel();
                                animTimer = null;
                            }
                        }
                    }
                };
                animTimer = new Timer();
                animTimer.schedule(task, animDelay, animDelay);
            }
        } else {
            displayedLevel = level;
            updateSegments();
        }
    }

    public final void updateSegments() {
        for (int i = 0; i < segments.length; i++) {
            // The segment at displayedLevel - 1 is fully opaque; others fade by 0.06 per step away
            // from it, starting at 0.3. At level 2 the alphas are 0.24, 1, 0.24 and 0.18.
            float a = i == displayedLevel - 1 ? 1.0f : 0.3f - 0.06f * Math.abs(displayedLevel - 1 - i);
            View v = segments[i];
            int argb;
            if (isInEditMode()) {
                argb = segmentColors[i];
            } else {
                // Colours load once into a shared static on AppUtils and are reused by every bar.
                if (AppUtils.reliabilityColors == null) {
                    AppUtils.reliabilityColors = ResourceUtils.getColorArray(RadarApp.instance, R.array.reliability_colors);
                }
                argb = AppUtils.reliabilityColors[i];
            }
            // Replaces the alpha byte with the computed opacity; for example, 0.24 gives 61 after
            // truncation.
            argb = (argb & 0x00ffffff) | ((int)(a * 255) << 24);
            v.getBackground().getCurrent().setColorFilter(argb, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Returns the target level, not the level currently drawn.
     */
    public int getReliabilityLevel() { return level; }

    public void setReliabilityLevel(int level) {
        setLevelAnimated(level,false);
    }

}
