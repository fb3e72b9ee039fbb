// Stand-in for com.facebook.login.LoginManager (facebook-login), which needs the Facebook app or
// its web login. The login screen is started for a result as the library does; its result is
// "cancelled" unless a test has set one with setTestResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    /** The request code the library gives its login screen. */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static LoginManager instance;
    private static LoginResult testResult;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Stand-in only: the result the next logins give (null: they are cancelled). */
    public static void setTestResult(LoginResult result) {
        testResult = result;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((LoginCallbackManager) callbackManager).callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.FacebookActivity").setPackage(activity.getPackageName()),
                LOGIN_REQUEST_CODE);
    }

    public static final class LoginCallbackManager implements CallbackManager {
        FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LOGIN_REQUEST_CODE) {
                return false;
            }
            if (callback != null) {
                LoginResult result = testResult;
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onCancel();
                }
            }
            return true;
        }
    }
}
