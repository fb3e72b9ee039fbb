/*
 * Holds an access token and computes its expiry once, at construction, from the server's lifetime
 * in seconds.
 */
package app.network.oauth;

import java.util.Date;

public class OAuthToken {
    public final String accessToken;
    public final String tokenType;
    public final long fetchedAt;
    public final long validUntil;

    public OAuthToken(String accessToken, String tokenType, long expiresIn) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.fetchedAt = System.currentTimeMillis();
        // Seconds become milliseconds: expiresIn 3600 fetched at time T gives validUntil T +
        // 3,600,000; a lifetime of 0 expires at once.
        this.validUntil = expiresIn * 1000 + this.fetchedAt;
    }

    @Override
    public String toString() {
        return "OAuthToken{" +
                "accessToken='" + accessToken + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", validUntil=" + new Date(validUntil) +
                '}';
    }
}
