// Stand-in for the switch library the Didomi consent SDK bundles, io.didomi.sdk.switchlibrary.RMSwitch (the SDK is
// not served): an on/off switch drawn in the colours set on it. A tap toggles it; observers hear each change.
// e(...) adds an observer, g() removes them all.
package io.didomi.sdk.switchlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RMSwitch extends View {

    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }

    private final List<RMSwitchObserver> observers = new ArrayList<>();
    private boolean checked;
    private int checkedColor = Color.parseColor("#05687B");
    private int notCheckedColor = Color.parseColor("#9E9E9E");

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        setBackgroundColor(notCheckedColor);
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        return super.performClick();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) return;
        this.checked = checked;
        setBackgroundColor(checked ? checkedColor : notCheckedColor);
        for (RMSwitchObserver observer : new ArrayList<>(observers)) {
            observer.onCheckStateChange(this, checked);
        }
    }

    public void e(RMSwitchObserver observer) {
        observers.add(observer);
    }

    public void g() {
        observers.clear();
    }
}
