// Stand-in for com.facebook.AccessToken (facebook-core), which needs a Facebook login. Only a
// test makes one (see LoginManager.setTestResult).
package com.facebook;

public final class AccessToken {
    private final String userId;

    /** Stand-in only. */
    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
