/*
 * Dialog fragment that hosts the sound settings screen. onCreateView builds a FrameLayout with the
 * android.R.id.content id and adds SoundSettingsFragment into it only on a fresh start. The nested
 * preference fragment loads its values from the Settings2 singleton and writes every change back
 * through saveSettings. It keeps the simple SettingsFragment in step: while resumed it sets that
 * fragment's suppressChanges flag and listens to shared preference changes, and after each save it
 * reloads that fragment's values with ignoreChanges raised.
 */
package app.alert2;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radars_uk_free.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import app.radar.AppConfig;
import app.radar.Settings2;
import app.radar.AppUtils;
import app.radar.SettingsFragment;

public class SettingsHostFragment extends AppCompatDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the app's own AppDialog instead of the default dialog.
        return new AppDialog(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = new FrameLayout(inflater.getContext());
        // The id matches the container used in the transaction below.
        root.setId(android.R.id.content);

        // On recreation the child fragment manager restores the earlier child, so adding again
        // would create a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(android.R.id.content, new SoundSettingsFragment(), "settings");
            transaction.commit();
        }

        return root;
    }

    public static class SoundSettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        public ListPreference volumePref, voicePref;
        public SwitchPreferenceCompat phoneSpeakerPref;
        public SwitchPreferenceCompat handsFreePref;

        /**
         * True while saveSettings reloads the simple settings screen; onSharedPreferenceChanged
         * returns early then, so writes made by that reload do not start another save.
         */
        public boolean ignoreChanges;

        /**
         * Copies the current preference values into Settings2 and saves it. The volume is parsed
         * from the list value, so each entry value of key_sound_volume must be an integer string.
         * The voice is stored as the position of the chosen entry: choosing the second of three
         * voices gives voiceId 1.
         */
        public final void saveSettings() {
            Settings2 s = Settings2.getInstance();
            s.soundVolume = Integer.parseInt(volumePref.getValue());
            s.useSpeakerPhone = phoneSpeakerPref.isChecked();
            s.useHandFree = handsFreePref.isChecked();

            ListPreference list = voicePref;
            int voiceIndex = s.voiceId;
            int i = list.findIndexOfValue(list.getValue());
            if (i == -1) {
                // Invalid value: log it and keep the current voice
                getContext();
                AppConfig.recordException(new Exception("Invalid ListPreference value: " + i));
            } else {
                voiceIndex = i;
            }
            s.voiceId = voiceIndex;

            s.save();

            // Notify simple settings
            SettingsFragment simpleSettings = SettingsFragment.instance;
            if (simpleSettings != null) {
                // The flag is cleared after the reload even if it throws, because any exception is
                // caught above.
                ignoreChanges = true;
                try {
                    simpleSettings.loadSettingsValues();
                } catch (Exception ignore) {
                }
                ignoreChanges = false;
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            String key = preference.getKey();
            if (key != null) {
                int action = -1;
                // Matches the key by hash and then equals to get an action number; only action 0,
                // the sound test, is acted on below.
                switch (key.hashCode()) {
                    case -1107377616:
                        if (key.equals("key_prueba_sonido")) {
                            action = 0;
                        }
                        break;
                    case -982957968:
                        if (key.equals("key_handsfree")) {
                            action = 2;
                        }
                        break;
                    case -645323882:
                        if (key.equals("key_use_phone_speaker")) {
                            action = 1;
                        }
                        break;
                }

                // Only the sound test preference plays a sample
                if (action == 0) {
                    GPSTracker tracker = GPSTracker.instance;
                    // The sample plays only if a tracker is running and reports it can speak.
                    if (tracker != null && tracker.canPlayLocution()) {
                        AppUtils.prepareSoundTest(getContext());
                        tracker.playLocution(AppUtils.getString(R.string.loc_sound_test_message));
                    }
                }
            }
            // Every click is still passed to the superclass, so normal preference handling happens
            // as well.
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The lookups below cast by key, so each key must exist in sound_settings with the
            // matching preference type.
            setPreferencesFromResource(R.xml.sound_settings, null);

            volumePref = (ListPreference) findPreference("key_sound_volume");
            phoneSpeakerPref = (SwitchPreferenceCompat) findPreference("key_use_phone_speaker");
            handsFreePref = (SwitchPreferenceCompat) findPreference("key_handsfree");
            voicePref = (ListPreference) findPreference("key_voice");

            findPreference("key_prueba_sonido");

            Settings2 s = Settings2.getInstance();
            // Values are restored by position while saveSettings stores the volume by parsing the
            // entry value, so the two agree only while the value at each position equals its
            // index, for example value "2" at index 2.
            volumePref.setValueIndex(s.soundVolume);
            phoneSpeakerPref.setChecked(s.useSpeakerPhone);
            handsFreePref.setChecked(s.useHandFree);
            voicePref.setValueIndex(s.voiceId);
        }

        @Override
        public void onDestroy() {
            // Saves once more on destroy, so the values are stored even if no change event fired.
            saveSettings();
            super.onDestroy();
        }

        @Override
        public void onPause() {

            super.onPause();

            SettingsFragment simpleSettings = SettingsFragment.instance;
            if (simpleSettings != null) {
                // Undoes what onResume set, before this screen stops listening.
                simpleSettings.suppressChanges = false;
            }

            getPreferenceManager().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();

            SettingsFragment simpleSettings = SettingsFragment.instance;
            if (simpleSettings != null) {
                // Set for as long as this screen is resumed and cleared again in onPause.
                simpleSettings.suppressChanges = true;
            }

            getPreferenceManager().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if (ignoreChanges == true) {
                return;
            }

            saveSettings();

            switch (key) {
                case "key_voice":
                    AppUtils.reloadVoice(getContext());
                    break;
                case "key_sound_volume":
                    GPSTracker tracker = GPSTracker.instance;
                    if (tracker != null) {
                        tracker.setSoundAmplification(
                                Settings2.getInstance().getSoundAmplification());
                    }
                    break;
            }
        }
    }
}
