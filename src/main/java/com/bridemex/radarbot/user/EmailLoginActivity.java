/*
 * Screen for email-link login. The user types an address whose format enables the send button;
 * sending and resending are handled by listener classes, and the screen switches to a
 * check-your-mail state. A confirm-register deep link, arriving at launch or through onNewIntent,
 * is checked against the login id, email and expiry kept in the EMAIL_LOGIN preferences. The
 * outcome is sent both as the activity result and as a local broadcast, then the activity
 * finishes. The waiting state and the resend link's visibility survive recreation through the
 * saved state.
 */
package com.bridemex.radarbot.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renroren.ui.TextLink;
import com.bridemex.radarbot.RadarApp;
import com.bridemex.radars_uk_free.R;

import app.core.util.Logger;
import app.radar.BaseActivity;
import app.radar.DebugFlags;
import app.radar.AppConfig;
import app.radar.RadarWebApi;
import app.deeplink.DeepLink;
import app.login.ConfirmationCallback;
import app.login.OpenMailAppListener;
import app.login.ResendLinkAction;
import app.login.SendClickListener;

import java.util.concurrent.TimeUnit;

public class EmailLoginActivity extends BaseActivity {
    public static final String TAG = EmailLoginActivity.class.getSimpleName();

    /**
     * Length of the window in which a confirmation link is accepted; requestConfirmation sets the
     * expiry this far ahead.
     */
    public static final long LINK_EXPIRY_MS = TimeUnit.MINUTES.toMillis(15);

    public SharedPreferences prefs;

    public EditText emailField;
    public AppCompatButton sendButton;
    public View sendGroup;

    public View checkGroup;
    public AppCompatTextView checkMessage;
    public AppCompatButton openMailAppButton;
    public TextLink resendLink;

    /**
     * Selects which of the two groups is shown; it is saved and restored across recreation.
     */
    public boolean waitingMail;

    public final void updateSendEnabled() {
        String email = emailField.getText().toString();
        // Empty or malformed text disables sending.
        boolean validEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        sendButton.setEnabled(validEmail);
    }

    public final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        DeepLink link = new DeepLink(intent);
        if (DebugFlags.DEBUG) {
            Logger.debug(TAG, link.toString());
        }

        if (link.matches("confirmregister")) {
            long now = System.currentTimeMillis();

            // Missing e or i parameters default to an empty string, which then fails the match.
            String urlEmail = link.getParam("e", "");
            String urlLoginId = link.getParam("i", "");
            String urlHash = link.getParam("s", null);

            String sLoginId = prefs.getString("login_id", null);
            String email = prefs.getString("login_email", null);
            long expiration = prefs.getLong("login_id_expiration_time", 0);

            // Verification needs the link's email and id to equal the stored ones and no s
            // parameter. If nothing is stored, the equals calls compare against null and the link
            // counts as invalid.
            boolean verified = urlEmail.equals(email) && urlLoginId.equals(sLoginId) && isNull(urlHash);
            // The link is accepted only in [expiration - 15 min, expiration). Example: requested
            // at T, so expiration is T+15 min; opening the link at T+10 min passes, at T+15 min or
            // later it is expired, and a clock earlier than T also counts as expired.
            boolean expired = now < expiration - LINK_EXPIRY_MS || now >= expiration;

            // No event logger is available here, so events are only logged when one is set
            AppConfig.Events eventLogger = null;
            if (verified) {
                if (expired) {
                    // Verification link expired
                    if (eventLogger != null) eventLogger.logEvent(this, "register_confirmation_fail", null, 3);
                    // Result code 2 is read by EmailLogin as an expired link.
                    finishWithResult(2, new Intent());
                } else {
                    // Verification is ok
                    prefs.edit().remove("login_id").remove("login_email").remove("login_id_expiration_time").apply();
                    if (eventLogger != null) eventLogger.logEvent(this, "register_confirmation_ok", null, 3);
                    finishWithResult(RESULT_OK, new Intent().putExtra("email", email));
                }
            } else {
                // Verification link invalid
                if (eventLogger != null) eventLogger.logEvent(this, "register_confirmation_fail", null, 3);
                // Result code 3 is read by EmailLogin as an invalid link.
                finishWithResult(3, new Intent());
            }
        }
    }

    public final boolean isNull(String hash) {
        return hash == null;
    }

    public final void finishWithResult(int resultCode, Intent resultIntent) {
        // The action matches the receiver that EmailLogin registers, and the same intent also
        // serves as the activity result.
        resultIntent.setAction("EmailLoginMessage");
        resultIntent.putExtra("resultCode", resultCode);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(EmailLoginActivity.this);
        lbm.sendBroadcast(resultIntent);

        setResult(resultCode, resultIntent);
        finish();
    }

    public final void requestConfirmation(androidx.core.util.Consumer<Boolean> cb) {
        String loginId = prefs.getString("login_id", null);
        String email = prefs.getString("login_email", null);

        // The expiry is saved before the request is posted, starting the window that handleIntent
        // checks.
        long expiration = System.currentTimeMillis() + LINK_EXPIRY_MS;
        prefs.edit().putLong("login_id_expiration_time", expiration).apply();

        ConfirmationCallback callback = new ConfirmationCallback(this, cb);
        // Posts the stored email and id with the app language; ConfirmationCallback passes the
        // outcome to cb.
        RadarWebApi.FormParams params = RadarWebApi.baseParams();
        params.put("e", email);
        params.put("i", loginId);
        params.put("lang", RadarApp.getAppContext().getString(R.string.language_code));
        RadarWebApi.postToServer(RadarWebApi.buildUrl("ws_confirm_register.php"), params, callback);
    }

    public final void showWaitingState(boolean value) {
        waitingMail = value;

        boolean visible = !value;
        // INVISIBLE rather than GONE keeps both groups' space, so the layout does not shift when
        // switching.
        sendGroup.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        sendGroup.requestLayout();

        checkGroup.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        checkGroup.requestLayout();

        if (visible) {
            // Recomputes the button from the current text when the form comes back.
            updateSendEnabled();
        }
        if (value) {
            hideKeyboard();

            // Shows the stored email in the message, or an empty string if none is stored.
            checkMessage.setText(getString(R.string.check_mail_text, prefs.getString("login_email", "")));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login);

        sendGroup = findViewById(R.id.send_group);
        emailField = findViewById(R.id.email_text);
        sendButton = findViewById(R.id.send_button);
        checkGroup = findViewById(R.id.check_group);
        checkMessage = findViewById(R.id.check_message);
        openMailAppButton = findViewById(R.id.open_mail_app_button);
        resendLink = findViewById(R.id.check_resend);

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendEnabled();
            }
        });

        sendButton.setOnClickListener(new SendClickListener(EmailLoginActivity.this));
        openMailAppButton.setOnClickListener(new OpenMailAppListener(EmailLoginActivity.this));
        resendLink.setLinkAction(new ResendLinkAction(EmailLoginActivity.this));

        // Preferences must be loaded before showWaitingState and handleIntent below, because both
        // read them.
        prefs = getSharedPreferences("EMAIL_LOGIN", MODE_PRIVATE);

        if (savedInstanceState != null) {
            waitingMail = savedInstanceState.getBoolean("waitingMail");
            boolean showResendLink = savedInstanceState.getBoolean("resendLinkVisible");
            resendLink.setVisibility(showResendLink ? View.VISIBLE : View.INVISIBLE);
        }

        showWaitingState(waitingMail);

        // Only on a fresh start; after recreation the launching intent would otherwise be checked
        // again.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A link that arrives while the activity already exists is verified here.
        handleIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("waitingMail", waitingMail);
        outState.putBoolean("resendLinkVisible", resendLink.getVisibility() == View.VISIBLE);
    }

}
