package app.login;

/**
 * What a login handler reports to its screen.
 */
public interface LoginCallback {
    void onLogin(Account account);

    void onError(int errorCode, String errorText, String gmsText);

    void onCancel();
}
