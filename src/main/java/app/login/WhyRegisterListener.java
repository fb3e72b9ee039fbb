/*
 * Answers a tap on the why-register link by building and showing an alert dialog with the
 * why-register title and text. The dialog has one OK button, which gets no listener of its own.
 * Nothing is kept between taps; each tap builds a new dialog.
 */
package app.login;

import android.content.DialogInterface;

import androidx.core.util.Consumer;

import com.bridemex.radarbot.user.LoginActivity;
import com.bridemex.radars_uk_free.R;
import com.renroren.ui.TextLink;

import app.ui.dialog.CustomAlertDialog;

/**
 * "Why register?": explains what a registered user gets.
 */
public final class WhyRegisterListener implements Consumer<TextLink> {
    public final LoginActivity activity;

    public WhyRegisterListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(TextLink link) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setTitle(R.string.why_register_title);
        builder.setMessage(R.string.why_register_text);
        builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, null);
        builder.show();
    }
}
