/*
 * Handles the button of a dialog shown by the settings fragment about background location. When
 * the platform says the user may still be asked, it requests the permission again through the
 * current BaseActivity and routes the answer to a PermissionResultHandler bound to the same
 * fragment. Otherwise it opens this app's system details page, where the user can grant the
 * permission by hand.
 */
package app.radar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;


public final class BackgroundLocationPermissionClick implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;

    public BackgroundLocationPermissionClick(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        SettingsFragment settingsFragment = this.fragment;

        // Below API 23 the rationale check is skipped and evaluates to false, so the settings page
        // is opened in that case.
        Activity activity = settingsFragment.getActivity();

        // Ask again if possible, otherwise open the app settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? activity.shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION") : false) {
            BaseActivity.getActivity().requestPermission("android.permission.ACCESS_BACKGROUND_LOCATION", new PermissionResultHandler(settingsFragment));
        } else {
            try {
                // NEW_TASK is set on the details intent; if starting it throws, the exception is
                // swallowed and the click has no effect.
                settingsFragment.startActivity(
                        new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package", "com.bridemex.radars_uk_free", null)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e2) {
            }
        }
    }
}
