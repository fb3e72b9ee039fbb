package app.auth;

import java.util.Objects;

import app.network.HttpRequest;
import app.network.oauth.OAuthToken;

import e.i.j.a;

public final class BearerRequestConsumer implements a {

	public final AuthManager ththis;

	public final HttpRequest.Method requestInterceptor;

	public final a next;

	public BearerRequestConsumer(AuthManager ththis, HttpRequest.Method requestInterceptor, a next) {
		this.ththis = ththis;
		this.requestInterceptor = requestInterceptor;
		this.next = next;
	}

	@Override
	public final void accept(Object t) {
		AuthManager manager = ththis;
		HttpRequest.Method bodyMaker = requestInterceptor;
		a consumer = next;
		OAuthToken token = (OAuthToken) t;

		Objects.requireNonNull(manager);

		// A null token ends the chain: next is never called and no request is built.
		if (token != null) {
			HttpRequest r = new HttpRequest(manager.client);

			r.method = bodyMaker;

			// For example, accessToken "abc" gives the header value "Bearer abc".
			String s = new StringBuilder("Bearer ").append(token.accessToken).toString();

			r.params.put("Authorization", s);
			r.params.put("Cache-Control", "no-cache");

			consumer.accept(r);
		}
	}
}
