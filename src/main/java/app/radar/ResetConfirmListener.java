package app.radar;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.bridemex.radarbot.MainActivity;
import com.bridemex.radarbot.NightModeManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * "Yes" on the reset confirmation: every setting of the settings screen goes back to its default.
 * The country and the Bluetooth devices are kept.
 */
public final class ResetConfirmListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;

    public ResetConfirmListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Forget the stored values, so that settings read now take their defaults
        SharedPreferences prefs = Settings2.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("key_") || key.equals("m_bUpdateAuto"))
                editor.remove(key);
        }
        editor.commit();

        // Copy the defaults into the shared settings
        Settings2 defaults = new Settings2();
        Settings2 settings = Settings2.getInstance();
        try {
            for (Field field : Settings2.class.getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers))
                    field.set(settings, field.get(defaults));
            }
        } catch (IllegalAccessException e) {
            AppConfig.recordException(e);
        }
        settings.save();

        // Apply them: screen, night mode, map, and the values shown
        if (MainActivity.instance != null)
            AppUtils.applyScreenMode(MainActivity.instance, settings.screenMode);
        NightModeManager.getInstance().applyMode(settings.nightModeId);
        fragment.pendingReload = true;
        fragment.applySettings(2);
    }
}
