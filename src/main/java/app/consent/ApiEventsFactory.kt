/*
 * Assembles each ApiEvent from the injected repositories at the moment of the call, so an event
 * carries whatever user id, organization user, consent string and user agent are current then.
 */
package app.consent

import app.useragent.UserAgent
import io.didomi.sdk.apiEvents.ApiEventType
import java.util.UUID

/**
 * Builds API events stamped with the app, the user and the current TCF consent string.
 */
internal class ApiEventsFactory(
    private val consentRepository: ConsentStateManager,
    private val organizationUserRepository: OrganizationUserRepository,
    private val userAgent: UserAgent,
    private val userRepository: UserRepository,
    private val contextHelper: ContextHelper
) {
    /**
     * Every call gets a fresh random UUID and the wall-clock time in milliseconds;
     * organizationUserId is null when no auth params are set.
     */
    fun createEvent(apiEventType: ApiEventType, params: Any?): ApiEvent = ApiEvent(
        id = UUID.randomUUID().toString(),
        type = apiEventType,
        timestamp = System.currentTimeMillis(),
        source = ApiEvent.Source("app", contextHelper.target, contextHelper.sdkVersion),
        user = ApiEvent.User(
            userRepository.userId,
            organizationUserRepository.userAuthParams?.id,
            consentRepository.getTcfConsentString(),
            userAgent.getUserAgent()
        ),
        parameters = params
    )
}
