/*
 * Drives SettingsFragment's magazine row twice by passing onPreferenceTreeClick a detached
 * Preference keyed "key_magazine". With no account file, the row queues a CustomAlertDialog whose
 * positive button starts LoginActivity. After an account is written to Account.getFile, the same
 * click starts MagazineIndexActivity directly. The dialog statics are cleared around each test so
 * a dialog left over from another test never becomes currentDialog.
 */
package app.radar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.bridemex.radarbot.magazine.MagazineIndexActivity;
import com.bridemex.radarbot.user.LoginActivity;
import com.bridemex.radars_uk_free.R;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.login.Account;
import app.ui.dialog.CustomAlertDialog;

/** The settings' magazine row: a logged-out user is asked to register, a logged-in one gets the list. */
@RunWith(RobolectricTestRunner.class)
public class MagazineRowTest {

    @Before
    @After
    public void clearDialogs() {
        // Runs both before and after the test, because currentDialog and pendingDialogs are static
        // and would otherwise carry dialogs across tests.
        CustomAlertDialog.currentDialog = null;
        CustomAlertDialog.pendingDialogs.clear();
    }

    @Test
    public void magazineRowAsksALoggedOutUserToRegister() throws Exception {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingsFragment settings = new SettingsFragment();
        // The fragment is committed with commitNow, so it is attached to the activity before the
        // row is clicked.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        // onPreferenceTreeClick only needs the key to pick the action, so a Preference outside any
        // screen is enough.
        Preference row = new Preference(activity);
        row.setKey("key_magazine");

        settings.onPreferenceTreeClick(row);
        // The dialog is shown through the main looper, so the looper is idled before currentDialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        CustomAlertDialog dialog = CustomAlertDialog.currentDialog;
        assertEquals(activity.getString(R.string.msg_register_needed),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        Account account = new Account();
        account.put("email", "driver@example.com");
        // Writing the serialized account where Account.getFile points makes the user count as
        // logged in, so the second click shows no dialog and goes straight to the list.
        java.nio.file.Files.write(Account.getFile(activity).toPath(), account.toString().getBytes());
        settings.onPreferenceTreeClick(row);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagazineIndexActivity.class.getName(), list.getComponent().getClassName());
    }
}
