package app.consent

/**
 * The outcome of a sync request: the parsed response, or why there is none.
 */
data class SyncResult<T>(val value: T? = null, val error: Throwable? = null)

/**
 * The sync server does not know the user yet.
 */
class UnknownUserError : Throwable("Unknown user")

class ExceptionError(exception: Exception) : Throwable(exception.message, exception)
