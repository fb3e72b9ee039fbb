package app.radar;

import android.content.pm.PackageManager;

/**
 * Result of the background location request made from the settings screen: once it is granted,
 * the Bluetooth auto-start row opens its device dialog again, as SettingsFragment.onResume does.
 */
public final class PermissionResultHandler implements BaseActivity.PermissionCallback {
    public final SettingsFragment fragment;

    public PermissionResultHandler(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPermissionResult(int result) {
        if (result == PackageManager.PERMISSION_GRANTED && fragment.bluetoothAutoStartPref != null) {
            fragment.bluetoothAutoStartPref.setDialogEnabled(true);
            fragment.bluetoothAutoStartPref.setOnPreferenceClickListener(null);
        }
    }
}
