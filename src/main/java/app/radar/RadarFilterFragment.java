package app.radar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.bridemex.radars_uk_free.R;

/**
 * The filter screen of one radar type, opened from the settings with the argument "type"
 * (1 = mobile radars, 2 = fixed radars): whether that type is warned about.
 */
public class RadarFilterFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    public int type;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        type = requireArguments().getInt("type");
        Context context = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        SwitchPreferenceCompat item = new SwitchPreferenceCompat(context);
        item.setKey("key_chk_radar_" + type);
        item.setPersistent(false);
        item.setTitle(getResources().getStringArray(R.array.settings_radar_name)[type]);
        item.setChecked(Settings2.getInstance().radarEnabled[type]);
        item.setOnPreferenceChangeListener(this);
        screen.addPreference(item);
        setPreferenceScreen(screen);
    }

    /** The switch changed: the settings keep it and the map reloads its radars. */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Settings2 settings = Settings2.getInstance();
        settings.radarEnabled[type] = (Boolean) newValue;
        settings.save();
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("RadarFiltersChangedMessage"));
        return true;
    }
}
