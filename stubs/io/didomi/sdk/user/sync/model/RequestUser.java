// Stand-in for the Didomi consent SDK's io.didomi.sdk.user.sync.model.RequestUser (the SDK is not served): the
// organization user and its token, as sent to the sync endpoint.
package io.didomi.sdk.user.sync.model;

import com.google.gson.annotations.SerializedName;

public class RequestUser {
    @SerializedName("request_id")
    public final String requestId;
    @SerializedName("id")
    public final String id;
    @SerializedName("algorithm")
    public final String algorithm;
    @SerializedName("secret_id")
    public final String secretId;
    @SerializedName("salt")
    public final String salt;
    @SerializedName("digest")
    public final String digest;
    @SerializedName("expiration")
    public final Long expiration;
    @SerializedName("iv")
    public final String iv;
    @SerializedName("client_id")
    public final String clientId;
    @SerializedName("token")
    public final RequestToken token;
    @SerializedName("language")
    public final String language;
    @SerializedName("consent_version")
    public final String consentVersion;
    @SerializedName("last_sync_date")
    public final String lastSyncDate;

    public RequestUser(String requestId, String id, String algorithm, String secretId, String salt, String digest, Long expiration, String iv, String clientId, RequestToken token, String language, String consentVersion, String lastSyncDate) {
        this.requestId = requestId;
        this.id = id;
        this.algorithm = algorithm;
        this.secretId = secretId;
        this.salt = salt;
        this.digest = digest;
        this.expiration = expiration;
        this.iv = iv;
        this.clientId = clientId;
        this.token = token;
        this.language = language;
        this.consentVersion = consentVersion;
        this.lastSyncDate = lastSyncDate;
    }
}
