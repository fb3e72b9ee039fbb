// Stand-in for the Didomi consent SDK's io.didomi.sdk.user.UserAuthWithEncryptionParams (the SDK is not served): an
// organization user authenticated by its encrypted id.
package io.didomi.sdk.user;

import app.consent.UserAuthKeyParams;

public class UserAuthWithEncryptionParams extends UserAuthKeyParams {
    private final String initializationVector;

    public UserAuthWithEncryptionParams(String id, String algorithm, String secretId, String initializationVector, Long expiration) {
        super(id, algorithm, secretId, expiration);
        this.initializationVector = initializationVector;
    }

    public String getInitializationVector() {
        return initializationVector;
    }
}
