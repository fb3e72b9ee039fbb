/*
 * Holds what the OAuth consumers share: the token endpoint config, the Volley queue that requests
 * run on, and the latest token.
 */
package app.auth;

import com.android.volley.RequestQueue;

import app.network.oauth.OAuthConfig;
import app.network.oauth.OAuthToken;
import app.radar.AppConfig;

public class AuthManager {

	public static AuthManager instance;

	public final OAuthConfig config;

	public RequestQueue client;

	public OAuthToken token;

	public AuthManager() {
		OAuthConfig config = new OAuthConfig();
		// The token URL is the configured account endpoint plus "/oauth2/token".
		config.tokenUrl = AppConfig.getInstance().getString("endpoint_here_account") + "/oauth2/token";
		this.config = config;
	}
}
