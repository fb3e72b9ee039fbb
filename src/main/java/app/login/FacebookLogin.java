/*
 * Signs in through the Facebook SDK. The constructor registers this object as the callback of the
 * shared LoginManager, and startLogin opens the Facebook login, asking for the email permission.
 * The host screen must pass its activity results to handleActivityResult so the CallbackManager
 * can deliver success, cancel or error back here. Each outcome goes on to the screen's
 * LoginCallback, if one is still set.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;

import com.bridemex.radars_uk_free.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

/**
 * Facebook login: the Facebook user id becomes the app's account.
 */
public class FacebookLogin extends LoginHandler implements FacebookCallback<LoginResult> {
    /**
     * The results passed in through handleActivityResult reach onSuccess, onCancel and onError
     * only through this manager, which the constructor registers with the LoginManager.
     */
    public final CallbackManager callbackManager = CallbackManager.Factory.create();

    public FacebookLogin(Activity activity) {
        super(activity);
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    @Override
    public void startLogin() {
        // The cast holds because the constructor takes an Activity as the host.
        LoginManager.getInstance().logInWithReadPermissions((Activity) host, Collections.singletonList("email"));
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult result) {
        Account account = new Account();
        account.put("account_type", "f");
        // The account keeps type f and the Facebook user id only; the e-mail is not put in it.
        account.put("id", result.getAccessToken().getUserId());
        LoginCallback callback = getLoginCallback();
        if (callback != null) {
            callback.onLogin(account);
        }
    }

    @Override
    public void onCancel() {
        LoginCallback callback = getLoginCallback();
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(FacebookException error) {
        LoginCallback callback = getLoginCallback();
        if (callback != null) {
            callback.onError(-1, host.getString(R.string.error), error.getMessage());
        }
    }
}
