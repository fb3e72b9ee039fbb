// Stand-in for com.kizitonwose.colorpreferencecompat.ColorPreferenceCompat (JitPack library
// colorpreference, not served): a preference row that keeps a colour as an int. The stand-in shows
// no colour picker; setValue stores the colour as the real one does when a colour is picked.
package com.kizitonwose.colorpreferencecompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class ColorPreferenceCompat extends Preference {
    private int value = 0;

    public ColorPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        if (callChangeListener(value)) {
            this.value = value;
            persistInt(value);
            notifyChanged();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setValue(getPersistedInt(defaultValue != null ? (Integer) defaultValue : 0));
    }
}
