/*
 * Wraps one Volley request: callers fill in method, url, headers and either params or a raw body,
 * then call send, which queues a byte-array request and reports back by passing this same object
 * to the callback. Success leaves statusCode at 0 and stores the bytes in responseBody; failure
 * goes through ErrorCallback, which sets the status. Results live in the object's fields, so one
 * instance serves one request at a time.
 */
package app.network;

import androidx.core.util.Consumer;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    public enum Method {
        /**
         * The codes match Volley's Request.Method constants, which send passes straight to the
         * Request constructor.
         */
        GET(0),
        POST(1);

        public final int code;
        Method(int code) { this.code = code; }
    }

    public Method method = Method.GET;
    public String url;
    public final RequestQueue queue;
    public final Map<String, String> headers = new HashMap<>();
    public final Map<String, String> params = new HashMap<>(); // to be sent as POST params
    public int timeoutMs = 10_000;

    // Optionally, a content body can be sent. The params will be ignored
    public byte[] body;
    public String bodyContentType;

    public int statusCode;
    public byte[] responseBody;

    public HttpRequest(RequestQueue queue) {
        this.queue = queue;
    }

    public void send(Consumer<HttpRequest> callback) {
        // Resetting here makes 0 the success marker that TokenResponseHandler tests for.
        statusCode = 0;
        responseBody = null;

        Request<byte[]> request = new Request<byte[]>(method.code, url, new ErrorCallback(this, callback)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                byte[] parsed = response.data;
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public void deliverResponse(byte[] response) {
                responseBody = response;
                callback.accept(HttpRequest.this);
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (body != null) return body;
                return super.getBody();
            }

            @Override
            public String getBodyContentType() {
                return (body != null) ? bodyContentType : super.getBodyContentType();
            }
        };

        // Each attempt waits timeoutMs, with one retry and a backoff multiplier of 1, so the
        // default 10 s gives at most two 10 s attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1.0f));
        queue.add(request);
    }
}
