package app.network;

import e.v.n;

import f.b.d.f_2;
import f.b.d.l_2;
import f.b.d.o;
import f.b.d.p;
import f.b.d.q;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    public enum Method2 {
        GET(0),
        POST(1);

        public final int code;
        Method2(int code) { this.code = code; }
    }

    public Method2 method = Method2.GET;
    public String url;
    public final p queue;
    public final Map<String, String> headers = new HashMap<>();
    public final Map<String, String> params = new HashMap<>(); // to be sent as POST params
    public int timeoutMs = 10_000;

    // Optionally, a content body can be sent. The params will be ignored
    public byte[] body;
    public String bodyContentType;

    public int statusCode;
    public byte[] responseBody;

    public HttpRequest(p queue) {
        this.queue = queue;
    }

    public void send(e.i.j.a<HttpRequest> callback) {
        // Reset so a reused request does not report the previous result. Success never sets
        // statusCode, so 0 marks the success path.
        statusCode = 0;
        responseBody = null;

        o request = new o<byte[]>(method.code, url, new ErrorCallback(this, callback)) {
            @Override
            public Map<String, String> t() throws f.b.d.a {
                return headers;
            }

            @Override
            public Map<String, String> s() throws f.b.d.a {
                return params;
            }

            @Override
            public q<byte[]> B(l_2 response) {
                byte[] parsed = response.b;
                return new q<>(parsed, n.v(response));
            }

            @Override
            public void m(byte[] response) {
                responseBody = response;
                // Only responseBody is filled here; statusCode stays 0 on success.
                callback.accept(HttpRequest.this);
            }

            @Override
            public byte[] p() throws f.b.d.a {
                // A set body replaces the encoded params, and bodyContentType replaces the default
                // content type.
                if (body != null) return body;
                return super.p();
            }

            @Override
            public String q() {
                return (body != null) ? bodyContentType : super.q();
            }
        };

        // timeoutMs is read when send runs, so changing it afterwards does not affect this
        // request.
        request.A = new f_2(timeoutMs, 1, 1.0f);
        queue.a(request);
    }
}
