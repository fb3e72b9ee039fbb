// Stand-in for com.facebook.FacebookCallback (facebook-core), the result listener of a Facebook
// login.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
