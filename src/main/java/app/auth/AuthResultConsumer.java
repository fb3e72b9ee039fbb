package app.auth;

import app.network.oauth.OAuthToken;

import androidx.core.util.Consumer;

public final class AuthResultConsumer implements Consumer {

	public final AuthManager ththis;

	public final Consumer delegate;

	public AuthResultConsumer(AuthManager ththis, Consumer delegate) {
		this.ththis = ththis;
		this.delegate = delegate;
	}

	@Override
	public final void accept(Object o) {
		AuthManager th = ththis;
		Consumer c = delegate;

		// The token is stored before the delegate runs, so the delegate can already read
		// manager.token.
		th.token = (OAuthToken) o;
		c.accept(o);
	}
}
