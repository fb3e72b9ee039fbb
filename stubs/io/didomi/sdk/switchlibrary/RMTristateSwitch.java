// Stand-in for the switch library the Didomi consent SDK bundles, io.didomi.sdk.switchlibrary.RMTristateSwitch (the
// SDK is not served): a three-state switch, left (0), middle (1) and right (2). A tap moves it to the next state;
// observers hear each change. e(...) adds an observer, g() removes them all.
package io.didomi.sdk.switchlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RMTristateSwitch extends View {
    public static final int STATE_LEFT = 0;
    public static final int STATE_MIDDLE = 1;
    public static final int STATE_RIGHT = 2;

    private static final int[] COLORS = {Color.parseColor("#9E9E9E"), Color.parseColor("#E0E0E0"), Color.parseColor("#05687B")};

    public interface RMTristateSwitchObserver {
        void onCheckStateChange(RMTristateSwitch switchView, int state);
    }

    private final List<RMTristateSwitchObserver> observers = new ArrayList<>();
    private int state = STATE_MIDDLE;
    private int animationDuration;

    public RMTristateSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackgroundColor(COLORS[state]);
    }

    @Override
    public boolean performClick() {
        setState((state + 1) % 3);
        return super.performClick();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        if (this.state == state) return;
        this.state = state;
        setBackgroundColor(COLORS[state]);
        for (RMTristateSwitchObserver observer : new ArrayList<>(observers)) {
            observer.onCheckStateChange(this, state);
        }
    }

    public void e(RMTristateSwitchObserver observer) {
        observers.add(observer);
    }

    public void g() {
        observers.clear();
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }
}
