// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth),
// which needs Google Play services. Only a test makes one (see GoogleSignIn.setTestAccount).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    /** Stand-in only. */
    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
