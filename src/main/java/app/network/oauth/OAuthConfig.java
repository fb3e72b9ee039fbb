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
}
