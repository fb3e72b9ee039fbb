package app.radar;

import android.content.DialogInterface;

import androidx.preference.Preference;

import com.bridemex.radars_uk_free.R;

import app.ui.dialog.CustomAlertDialog;

/**
 * Tap on the Bluetooth auto-start row while background location is not granted: explains why it
 * is needed; accepting goes on in BackgroundLocationPermissionClick.
 */
public final class BackgroundLocationClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public BackgroundLocationClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.permision_warning_gps);
        builder.setMessage(R.string.background_location_message);
        builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.accept, new BackgroundLocationPermissionClick(fragment));
        builder.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, null);
        builder.show();
        return true;
    }
}
