package app.radar;

import android.os.Bundle;

/**
 * The settings tab. It opens at the settings screen; the radar filter screens are pushed on top of
 * it, and back returns to it.
 */
public class SettingsFragment2 extends BackAwareFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show the settings only on a fresh start, not when restored
        if (savedInstanceState == null) {
            pushFragment(new SettingsFragment());
        }
    }
}
