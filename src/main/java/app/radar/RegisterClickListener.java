package app.radar;

import android.content.DialogInterface;
import android.content.Intent;

import com.bridemex.radarbot.user.LoginActivity;

/**
 * "Register" on the dialog that asks a logged-out user to register: opens the login screen.
 */
public final class RegisterClickListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;

    public RegisterClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.startActivity(new Intent(fragment.getContext(), LoginActivity.class));
    }
}
