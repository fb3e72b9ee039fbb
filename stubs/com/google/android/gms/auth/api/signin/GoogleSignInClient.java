// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth),
// which needs Google Play services. Its sign-in intent names the Play services screen, which is
// not here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }
}
