/*
 * Tests e-mail login through LoginActivity and EmailLoginActivity against a local RadarWebServer:
 * sending an address, confirming with a mailed deep link, expired and mismatched links, address
 * checks and logout. A local broadcast receiver counts account-updated broadcasts, so each test
 * can check how many login or logout events went out. Every activity opened through the screens
 * list is destroyed in stop, which also unregisters the receiver, stops the server and clears the
 * static dialog state. The confirm helper follows the hand-off from the login screen to the e-mail
 * screen that checks the link.
 */
package com.bridemex.radarbot.user;

import static com.bridemex.radarbot.magazine.MagazineTest.pointEndpointAt;
import static com.bridemex.radarbot.magazine.MagazineTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridemex.radars_uk_free.R;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.login.Account;
import app.ui.dialog.CustomAlertDialog;
import server.RadarWebServer;

/** E-mail login over the web-service stand-in: send the address, open the mailed link, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String EMAIL = "driver@example.com";

    /**
     * Goes up by one on each ACCOUNT_UPDATED broadcast and starts at 0 in every test instance.
     */
    private final AtomicInteger accountUpdates = new AtomicInteger();
    private final BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            accountUpdates.incrementAndGet();
        }
    };
    /**
     * Holds the controllers of opened screens, which are destroyed after each test so none lingers
     * into the next.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Context context;
    private RadarWebServer server;

    @Before
    public void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(context);
        server = new RadarWebServer(0).start();
        pointEndpointAt(server.baseUrl());
        LocalBroadcastManager.getInstance(context).registerReceiver(accountReceiver,
                new IntentFilter("com.bridemex.radarbot.user.Account.ACCOUNT_UPDATED"));
    }

    @After
    public void stop() {
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(accountReceiver);
        server.stop();
        // Static dialog state would otherwise carry into the next test.
        CustomAlertDialog.currentDialog = null;
        CustomAlertDialog.pendingDialogs.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        screens.add(controller);
        return controller.setup().get();
    }

    private static Intent link(String email, String loginId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("radarbot://confirmregister?e=" + email + "&i=" + loginId));
    }

    /** The login screen hands the mailed link to the e-mail screen, which checks it. */
    private void confirm(LoginActivity login) {
        // Robolectric only records the intent the login screen starts for a result, so the e-mail
        // screen is opened here by hand with it.
        Intent confirm = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(EmailLoginActivity.class.getName(), confirm.getComponent().getClassName());
        open(EmailLoginActivity.class, confirm);
        idle();
    }

    private static String dialogTitle() {
        return ((TextView) CustomAlertDialog.currentDialog.findViewById(R.id.dialog_title)).getText().toString();
    }

    @Test
    public void emailLoginFromSendToConfirmedAccount() throws Exception {
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class);
        screens.add(loginScreen);
        LoginActivity login = loginScreen.setup().get();
        ((CheckBox) login.findViewById(R.id.check_eula)).setChecked(true);
        login.findViewById(R.id.button_mail_login).performClick();
        EmailLoginActivity mail = open(EmailLoginActivity.class, shadowOf(login).getNextStartedActivityForResult().intent);

        mail.emailField.setText(EMAIL);
        assertTrue(mail.sendButton.isEnabled());
        mail.sendButton.performClick();
        // The check group shows once the send reply is handled, and its message names the address.
        waitFor(() -> mail.checkGroup.getVisibility() == View.VISIBLE);
        assertTrue(mail.checkMessage.getText().toString().contains(EMAIL));
        // The server's registration record holds the login id at index 0, the same id the screen
        // saved under login_id.
        String[] registration = server.state.registration(EMAIL);
        assertNotNull(registration);
        assertEquals(mail.prefs.getString("login_id", null), registration[0]);
        // There is no account until the link is confirmed.
        assertNull(Account.getCurrent());

        // The mailed link opens the app on the login screen
        loginScreen.newIntent(link(EMAIL, registration[0]));
        confirm(login);

        Account account = Account.getCurrent();
        assertEquals(EMAIL, account.data.getString("email"));
        assertEquals("e", account.data.getString("account_type"));
        // Exactly one broadcast is sent for the login.
        assertEquals(1, accountUpdates.get());
        assertEquals(context.getString(R.string.register_confirm_title), dialogTitle());
        // Dismissing the confirmation dialog finishes the login screen.
        CustomAlertDialog.currentDialog.dismiss();
        idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void expiredOrInvalidLinkShowsItsError() {
        SharedPreferences prefs = context.getSharedPreferences("EMAIL_LOGIN", Context.MODE_PRIVATE);
        // Saves id-1 with an expiry 1 s in the past, so the matching link is expired.
        prefs.edit().putString("login_id", "id-1").putString("login_email", EMAIL)
                .putLong("login_id_expiration_time", System.currentTimeMillis() - 1000).apply();
        confirm(open(LoginActivity.class, link(EMAIL, "id-1")));
        assertEquals(context.getString(R.string.register_err_linkcaducado_title), dialogTitle());
        CustomAlertDialog.currentDialog.dismiss();
        idle();

        // The expiry is now a minute ahead, but the link carries id-2 instead of the saved id-1.
        prefs.edit().putLong("login_id_expiration_time", System.currentTimeMillis() + 60000).apply();
        confirm(open(LoginActivity.class, link(EMAIL, "id-2")));
        assertEquals(context.getString(R.string.register_err_link_invalid_title), dialogTitle());
        assertNull(Account.getCurrent());
        // Neither link logs in or sends a broadcast.
        assertEquals(0, accountUpdates.get());
    }

    @Test
    public void emptyAddressIsRefused() {
        EmailLoginActivity mail = open(EmailLoginActivity.class, new Intent());
        // Send stays disabled with no text, with a bare word and after clearing, and the send
        // group stays visible.
        assertFalse(mail.sendButton.isEnabled());
        mail.emailField.setText("driver");
        assertFalse(mail.sendButton.isEnabled());
        mail.emailField.setText("");
        assertFalse(mail.sendButton.isEnabled());
        assertEquals(View.VISIBLE, mail.sendGroup.getVisibility());
    }

    @Test
    public void logoutClearsTheAccount() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        Account account = new Account();
        account.put("account_type", "e");
        account.put("email", EMAIL);
        // onLogin with a hand-built e-mail account makes it the current account.
        login.onLogin(account);
        idle();
        assertEquals(EMAIL, Account.getCurrent().data.getString("email"));

        Account.getCurrent().logout();
        idle();
        assertNull(Account.getCurrent());
        // Two broadcasts are expected, one for the login and one for the logout.
        assertEquals(2, accountUpdates.get());
    }
}
