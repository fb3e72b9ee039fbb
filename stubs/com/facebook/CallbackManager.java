// Stand-in for com.facebook.CallbackManager (facebook-core), which needs the Facebook app or
// its login screen. Hands the login screen's result to the callback LoginManager registered.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.login.LoginManager.LoginCallbackManager();
        }
    }
}
