package app.radar;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the settings screens: onForeground runs when the screen resumes and onBackground when
 * it pauses.
 */
public abstract class BaseSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Kept by subclasses in onForeground/onBackground: true while the screen is in front.
     */
    public boolean resumed;

    public abstract void onBackground();

    public abstract void onForeground();

    /**
     * Resets the radar filters shown on this screen.
     */
    public abstract void resetFilters();

    @Override
    public void onResume() {
        super.onResume();
        onForeground();
    }

    @Override
    public void onPause() {
        super.onPause();
        onBackground();
    }
}
