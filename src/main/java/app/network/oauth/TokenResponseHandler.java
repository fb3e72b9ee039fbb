/*
 * Parses a finished HttpRequest into an OAuthToken and calls the wrapped callback with the token
 * on success and with null on any failure.
 */
package app.network.oauth;

import app.network.HttpRequest;

import org.json.JSONObject;

public final class TokenResponseHandler implements androidx.core.util.Consumer<HttpRequest> {
    public final androidx.core.util.Consumer<OAuthToken> callback;

    public TokenResponseHandler(androidx.core.util.Consumer<OAuthToken> callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(HttpRequest response) {
        androidx.core.util.Consumer<OAuthToken> callback = this.callback;
        {
            // 0 is the status send leaves on success; ErrorCallback sets an HTTP error code or -1
            // instead.
            if (response.statusCode == 0) {
                try {
                    // A null responseBody or invalid JSON throws here and falls through to the
                    // null result.
                    String body = new String(response.responseBody);
                    JSONObject obj = new JSONObject(body);
                    String accessToken = obj.optString("access_token", null);
                    if (accessToken != null) {
                        callback.accept(new OAuthToken(
                                accessToken,
                                obj.optString("token_type", null),
                                obj.optLong("expires_in", 0)));
                        return;
                    }
                } catch (Exception e) {
                    // Malformed response: no token is delivered
                }
            }
            callback.accept(null);
        }
    }
}
