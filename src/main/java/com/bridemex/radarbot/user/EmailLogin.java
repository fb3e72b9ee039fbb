/*
 * Runs an email-link login. startLogin and confirm-register deep links open EmailLoginActivity,
 * and the activity's outcome comes back as a local "EmailLoginMessage" broadcast. The host's
 * lifecycle registers the receiver on create and removes it on destroy. The receiver turns a
 * successful result into an email account passed to the login callback and shows an error for
 * every other outcome.
 */
package com.bridemex.radarbot.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridemex.radars_uk_free.R;

import app.deeplink.DeepLink;
import app.login.Account;
import app.login.LoginCallback;
import app.login.LoginHandler;
import app.text.util.Helpers;

public class EmailLogin extends LoginHandler implements LifecycleObserver {

    public EmailLogin(Context host) {
        super(host);
        // The host must be a LifecycleOwner or the cast throws; registering the result receiver
        // depends on its ON_CREATE.
        LifecycleOwner lifecycleOwner = (LifecycleOwner) host;
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @Override
    public void finalize() throws Throwable {
        if (!(host instanceof LifecycleOwner)) {
            onDestroy();
        }
        super.finalize();
    }

    @Override
    public boolean handleIntent(Intent intent) {
        DeepLink link = new DeepLink(intent);
        // The link data is forwarded unchanged so the activity can verify it; returning false
        // leaves the intent to other handlers.
        if (link.matches("confirmregister")) {
            Activity activity = (Activity) host;
            activity.startActivityForResult(
                    new Intent(host, EmailLoginActivity.class).setData(intent.getData()),
                    14865);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void startLogin() {
        Activity activity = (Activity) host;
        activity.startActivityForResult(new Intent(host, EmailLoginActivity.class), 14865);
    }

    public final BroadcastReceiver loginResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Account account = null;

            // A missing code reads as 1, which matches no case and ends in the generic
            // mail-not-found error. Codes 2 and 3 are the expired and invalid link results that
            // EmailLoginActivity sends.
            int resultCode = intent.getIntExtra("resultCode", 1);
            switch (resultCode) {
                case Activity.RESULT_OK:
                    String email = intent.getStringExtra("email");
                    // A success without an email also falls through to the generic error.
                    if (email != null) {
                        account = new Account();
                        account.put("account_type", "e");
                        account.put("email", email);
                    }
                    break;
                case 2:
                    showFailure(-1, R.string.register_err_linkcaducado_title, R.string.register_err_linkcaducado_text);
                    return;
                case 3:
                    showFailure(-1, R.string.register_err_link_invalid_title, R.string.register_err_link_invalid_text);
                    return;
            }

            if (account != null) {
                LoginCallback callback = getLoginCallback();
                if (callback != null) {
                    callback.onLogin(account);
                }
            } else {
                showFailure(-1, R.string.error, R.string.mail_not_found);
            }
        }
    };

    /**
     * If the observer is added after the host was created, the lifecycle replays ON_CREATE, so the
     * receiver is still registered.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(host);
        Helpers.registerReceiverForAction("EmailLoginMessage", lbm, loginResultReceiver);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(host);
        lbm.unregisterReceiver(loginResultReceiver);
    }
}
