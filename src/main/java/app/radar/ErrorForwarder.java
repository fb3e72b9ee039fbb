/*
 * Adapts a Volley error to a Consumer: on any error response it calls the stored callback with
 * null and drops the VolleyError, so the callback must read null as failure.
 */
package app.radar;

import androidx.core.util.Consumer;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bridemex.radarbot.MainActivity;

public final class ErrorForwarder implements Response.ErrorListener {
    public final Consumer callback;

    public ErrorForwarder(Consumer callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError errorHandler) {
        final Consumer callback2 = callback;
        MainActivity mainActivity = MainActivity.instance;
        callback2.accept(null);
    }
}
