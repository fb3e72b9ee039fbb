package app.network.oauth;

import com.android.volley.RequestQueue;

/**
 * HERE OAuth client settings: the token endpoint, the queue requests go through and the
 * access key pair RadarApp sets at start.
 */
public class OAuthConfig {
    public String tokenUrl;
    public RequestQueue requestQueue;
    public String accessKeyId;
    public String accessKeySecret;
    /** The nonce and time (s) of the token request being signed. */
    public String nonce;
    public long timestamp;

    /** Percent-encodes as OAuth 1.0 signing wants it (RFC 3986: only A-Z a-z 0-9 - . _ ~ stay). */
    public static String percentEncode(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : value.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_' || c == '~') {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }
}
