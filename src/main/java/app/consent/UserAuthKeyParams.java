package app.consent;

import io.didomi.sdk.user.UserAuthParams;

/**
 * Organization user parameters signed with a secret: the algorithm, the secret's id and an optional expiry (epoch
 * seconds). Base of the hash and encryption variants.
 */
public class UserAuthKeyParams extends UserAuthParams {
    private final String algorithm;
    private final String secretId;
    private final Long expiration;

    public UserAuthKeyParams(String id, String algorithm, String secretId, Long expiration) {
        super(id);
        this.algorithm = algorithm;
        this.secretId = secretId;
        this.expiration = expiration;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getSecretId() {
        return secretId;
    }

    public Long getExpiration() {
        return expiration;
    }
}
