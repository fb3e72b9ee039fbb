/*
 * Gson writes each field under its @SerializedName key, so renaming a Kotlin property leaves the
 * JSON unchanged; type and parameters may be null, which ApiEventValidator checks.
 */
package app.consent

import com.google.gson.annotations.SerializedName
import io.didomi.sdk.apiEvents.ApiEventType

/**
 * One event sent (as JSON) to the consent API's "events" endpoint.
 */
data class ApiEvent(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: ApiEventType?,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("source") val source: Source,
    @SerializedName("user") val user: User,
    @SerializedName("parameters") val parameters: Any?
) {
    data class Source(
        @SerializedName("type") val type: String,
        @SerializedName("domain") val domain: String,
        @SerializedName("sdk_version") val sdkVersion: String
    )

    /**
     * organizationUserId and the consent string (sent as tcfcs) may be null; id and agent may not.
     */
    data class User(
        @SerializedName("id") val id: String,
        @SerializedName("organization_user_id") val organizationUserId: String?,
        @SerializedName("tcfcs") val consentString: String?,
        @SerializedName("agent") val agent: String
    )
}
