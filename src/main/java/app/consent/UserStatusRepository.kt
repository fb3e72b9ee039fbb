package app.consent

/**
 * The user's consent status as a whole, from the token, the user and the vendors.
 */
internal class UserStatusRepository(
    private val consentRepository: ConsentStateManager,
    private val userRepository: UserRepository,
    private val vendorRepository: VendorRepository
)
