package app.network;

import f.b.d.l_2;
import f.b.d.q;
import f.b.d.u;

/**
 * Error path of HttpRequest.send. It records the HTTP result on the request, then hands the
 * request to the same callback that success uses.
 */
public final class ErrorCallback implements q.a {
    public final HttpRequest owner;
    public final e.i.j.a callback;

    public ErrorCallback(HttpRequest owner, e.i.j.a callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(u error) {
        // Archive status code
        HttpRequest owner = this.owner;
        e.i.j.a callback = this.callback;
        {
            // Without a response, statusCode -1 marks a failure with no HTTP reply, and
            // responseBody stays null as send left it.
            l_2 response = error.i;
            if (response != null) {
                owner.statusCode = response.a;
                owner.responseBody = response.b;
            } else {
                owner.statusCode = -1;
            }
        }

        error.getLocalizedMessage();

        // Call the callback
        callback.accept(owner);
    }
}
