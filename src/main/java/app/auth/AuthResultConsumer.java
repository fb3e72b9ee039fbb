/*
 * Saves each OAuth token it receives on the AuthManager, then passes the same object on to the
 * delegate.
 */
package app.auth;

import app.network.oauth.OAuthToken;

import androidx.core.util.Consumer;

public final class AuthResultConsumer implements Consumer {

	public final AuthManager manager;

	public final Consumer delegate;

	public AuthResultConsumer(AuthManager manager, Consumer delegate) {
		this.manager = manager;
		this.delegate = delegate;
	}

	@Override
	public final void accept(Object o) {
		// The token is stored before the delegate runs, so code started by the delegate already
		// sees it.
		manager.token = (OAuthToken) o;
		delegate.accept(o);
	}
}
