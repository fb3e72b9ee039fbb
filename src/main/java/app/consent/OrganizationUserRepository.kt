package app.consent

import io.didomi.sdk.user.UserAuthParams

/**
 * The organization user the consent is synced for; no user, no sync.
 */
class OrganizationUserRepository {
    var userAuthParams: UserAuthParams? = null
}
