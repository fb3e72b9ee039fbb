/*
 * Signs in with Google. The constructor builds a sign-in client that also asks for the e-mail.
 * startLogin launches the client's sign-in screen under REQUEST_CODE. The host screen must pass
 * its results to handleActivityResult, which turns the returned intent into an Account of type g,
 * or into a cancel or error report on the screen's LoginCallback.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;

import com.bridemex.radars_uk_free.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Google sign-in: the account's e-mail becomes the app's account.
 */
public class GoogleLogin extends LoginHandler {
    public static final int REQUEST_CODE = 14866;

    public final GoogleSignInClient client;

    public GoogleLogin(Activity activity) {
        super(activity);
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        client = GoogleSignIn.getClient(activity, options);
    }

    @Override
    public void startLogin() {
        ((Activity) host).startActivityForResult(client.getSignInIntent(), REQUEST_CODE);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result under any other request code belongs to another handler, so false lets the
        // screen offer it elsewhere.
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        LoginCallback callback = getLoginCallback();
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException when sign-in failed. A SIGN_IN_CANCELLED status is
            // reported as a cancel; any other status is reported as an error, with its code and
            // the library's text for it.
            GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
            Account account = new Account();
            account.put("account_type", "g");
            account.put("email", signInAccount.getEmail());
            if (callback != null) {
                callback.onLogin(account);
            }
        } catch (ApiException e) {
            if (callback != null) {
                if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    callback.onCancel();
                } else {
                    callback.onError(e.getStatusCode(), host.getString(R.string.error),
                            GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
                }
            }
        }
        // True whenever the request code matched, on failure as well, since the result was this
        // handler's.
        return true;
    }
}
