package app.consent

import io.didomi.sdk.apiEvents.ApiEventType

/**
 * Drops events that cannot be sent: without a type, or a "consent given" event without its choices.
 */
object ApiEventValidator {
    @JvmStatic
    fun shouldSkip(apiEvent: ApiEvent): Boolean =
        apiEvent.type == null || (apiEvent.type == ApiEventType.CONSENT_GIVEN && apiEvent.parameters == null)
}
