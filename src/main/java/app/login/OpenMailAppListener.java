package app.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.bridemex.radarbot.user.EmailLoginActivity;

/**
 * "Open mail app": opens the device's e-mail app so the user can find the confirmation mail.
 */
public final class OpenMailAppListener implements View.OnClickListener {
    public final EmailLoginActivity activity;

    public OpenMailAppListener(EmailLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_EMAIL);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
