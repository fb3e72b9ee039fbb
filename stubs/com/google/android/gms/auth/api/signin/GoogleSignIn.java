// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth), which
// needs Google Play services. No Google account signs in here: the result of a sign-in is
// "cancelled" unless a test has set an account with setTestAccount.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static GoogleSignInAccount testAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = testAccount;
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(account);
    }

    /** Stand-in only: the account the next sign-ins return (null: they are cancelled). */
    public static void setTestAccount(GoogleSignInAccount account) {
        testAccount = account;
    }
}
