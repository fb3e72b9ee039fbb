/*
 * Turns an OAuth token into an HttpRequest on the manager's queue, adds a bearer Authorization
 * header and a no-cache header, and passes the request to the next consumer.
 */
package app.auth;

import java.util.Objects;

import app.network.HttpRequest;
import app.network.oauth.OAuthToken;

import androidx.core.util.Consumer;

public final class BearerRequestConsumer implements Consumer {

	public final AuthManager manager;

	public final HttpRequest.Method method;

	public final Consumer next;

	public BearerRequestConsumer(AuthManager manager, HttpRequest.Method method, Consumer next) {
		this.manager = manager;
		this.method = method;
		this.next = next;
	}

	@Override
	public final void accept(Object t) {
		OAuthToken token = (OAuthToken) t;

		Objects.requireNonNull(manager);

		// A null token ends the chain quietly: no request is built and next is not called.
		if (token != null) {
			HttpRequest r = new HttpRequest(manager.client);

			r.method = method;

			// For example, an access token "abc" gives "Bearer abc".
			String s = new StringBuilder("Bearer ").append(token.accessToken).toString();

			r.headers.put("Authorization", s);
			r.headers.put("Cache-Control", "no-cache");

			next.accept(r);
		}
	}
}
