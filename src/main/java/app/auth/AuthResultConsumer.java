package app.auth;

import app.network.oauth.OAuthToken;

import e.i.j.a;

public final class AuthResultConsumer implements a {

	public final AuthManager ththis;

	public final a delegate;

	public AuthResultConsumer(AuthManager ththis, a delegate) {
		this.ththis = ththis;
		this.delegate = delegate;
	}

	@Override
	public final void accept(Object o) {
		AuthManager th = ththis;
		a c = delegate;

		// The token is stored before the delegate runs, so the delegate can already read
		// manager.token.
		th.token = (OAuthToken) o;
		c.accept(o);
	}
}
