package app.auth;

import java.util.Objects;

import app.network.HttpRequest;
import app.network.oauth.OAuthToken;

import androidx.core.util.Consumer;

public final class BearerRequestConsumer implements Consumer {

	public final AuthManager ththis;

	public final HttpRequest.Method2 requestInterceptor;

	public final Consumer next;

	public BearerRequestConsumer(AuthManager ththis, HttpRequest.Method2 requestInterceptor, Consumer next) {
		this.ththis = ththis;
		this.requestInterceptor = requestInterceptor;
		this.next = next;
	}

	@Override
	public final void accept(Object t) {
		AuthManager manager = ththis;
		HttpRequest.Method2 bodyMaker = requestInterceptor;
		Consumer consumer = next;
		OAuthToken token = (OAuthToken) t;

		Objects.requireNonNull(manager);

		// A null token ends the chain: next is never called and no request is built.
		if (token != null) {
			HttpRequest r = new HttpRequest(manager.client);

			r.method = bodyMaker;

			// For example, accessToken "abc" gives the header value "Bearer abc".
			String s = new StringBuilder("Bearer ").append(token.accessToken).toString();

			r.headers.put("Authorization", s);
			r.headers.put("Cache-Control", "no-cache");

			consumer.accept(r);
		}
	}
}
