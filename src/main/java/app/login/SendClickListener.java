package app.login;

import android.view.View;

import androidx.core.util.Consumer;

import com.bridemex.radarbot.user.EmailLoginActivity;

import java.util.UUID;

/**
 * "Send": keeps the address with a new login id and asks the web service to mail the
 * confirmation link.
 */
public final class SendClickListener implements View.OnClickListener {
    public final EmailLoginActivity activity;

    public SendClickListener(EmailLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String email = activity.emailField.getText().toString();
        activity.prefs.edit()
                .putString("login_email", email)
                .putString("login_id", UUID.randomUUID().toString())
                .apply();
        activity.requestConfirmation(new ResendLinkShower(activity));
    }

    /** Once a mail went out, the resend link shows. */
    public static final class ResendLinkShower implements Consumer<Boolean> {
        public final EmailLoginActivity activity;

        public ResendLinkShower(EmailLoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void accept(Boolean sent) {
            if (sent) {
                activity.resendLink.setVisibility(View.VISIBLE);
            }
        }
    }
}
