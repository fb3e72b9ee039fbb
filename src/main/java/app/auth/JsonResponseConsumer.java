package app.auth;

import java.util.Objects;

import app.network.HttpRequest;

import androidx.core.util.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a finished HttpRequest into a JSONObject for the delegate, or into null when there is no
 * body or it is not valid JSON.
 */
public final class JsonResponseConsumer implements Consumer {

	public final Consumer delegate;

	public JsonResponseConsumer(Consumer delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void accept(Object o) {
		Consumer c = delegate;
		HttpRequest r = (HttpRequest) o;
		// With no delegate, the response is dropped and not parsed.
		if (c != null) {
			Objects.requireNonNull(r);
			JSONObject j = null;
			try {
				// The bytes are decoded with the platform default charset.
				String ss = r.responseBody != null? new String(r.responseBody):null;
				if(ss != null)
				j = new JSONObject(ss);
			} catch (JSONException exception) {}
			// A parse failure is swallowed, so the delegate gets null, not an exception.
			c.accept(j);
		}
	}
}
