// Stand-in for the Didomi consent SDK's io.didomi.sdk.user.UserAuthWithHashParams (the SDK is not served): an
// organization user authenticated by a salted digest of its id.
package io.didomi.sdk.user;

import app.consent.UserAuthKeyParams;

public class UserAuthWithHashParams extends UserAuthKeyParams {
    private final String digest;
    private final String salt;

    public UserAuthWithHashParams(String id, String algorithm, String secretId, String digest, String salt, Long expiration) {
        super(id, algorithm, secretId, expiration);
        this.digest = digest;
        this.salt = salt;
    }

    public String getDigest() {
        return digest;
    }

    public String getSalt() {
        return salt;
    }
}
