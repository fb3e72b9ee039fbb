/*
 * Turns a Volley failure into the same callback path a success takes: onErrorResponse copies the
 * HTTP status and body onto the owning HttpRequest, or sets -1 when no response arrived, then
 * hands that request to the stored consumer.
 */
package app.network;

import androidx.core.util.Consumer;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ErrorCallback implements Response.ErrorListener {
    public final HttpRequest owner;
    public final Consumer callback;

    public ErrorCallback(HttpRequest owner, Consumer callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Archive status code
        HttpRequest owner = this.owner;
        Consumer callback = this.callback;
        {
            // Null when no HTTP reply was received, so -1 marks a transport-level failure.
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                owner.statusCode = response.statusCode;
                owner.responseBody = response.data;
            } else {
                owner.statusCode = -1;
            }
        }

        error.getLocalizedMessage();

        // Call the callback
        callback.accept(owner);
    }
}
