/*
 * Fills in an HttpRequest from earlier in the chain with the stored URL and a UTF-8 JSON body,
 * then sends it. The response goes to the next consumer through JsonResponseConsumer.
 */
package app.auth;

import java.nio.charset.StandardCharsets;

import app.network.HttpRequest;

import androidx.core.util.Consumer;

public final class JsonBodyConsumer implements Consumer {

	public final String endpoint;
	public final String body;

	public final Consumer next;

	public JsonBodyConsumer(String endpoint, String body, Consumer next) {
		this.endpoint = endpoint;
		this.body = body;
		this.next = next;
	}

	@Override
	public final void accept(Object t) {
		String endpoint = this.endpoint;
		String body = this.body;
		Consumer consumer = next;
		HttpRequest request = (HttpRequest) t;

		request.url = endpoint;

		// A null body throws here, so the request is never sent.
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);

		request.bodyContentType = "application/json";
		request.body = bytes;
		// The parsed JSON reaches the next consumer only after the response arrives.
		request.send(new JsonResponseConsumer(consumer));
	}
}
