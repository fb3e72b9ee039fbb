package app.radar;

import android.content.DialogInterface;

import app.core.util.Logger;

/**
 * "No" on the reset confirmation: the settings stay as they are.
 */
public final class ResetCancelListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;

    public ResetCancelListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger.debug(fragment.tag, "reset cancelled");
    }
}
