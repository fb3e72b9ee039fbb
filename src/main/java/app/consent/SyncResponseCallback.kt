/*
 * Turns the outcome of a sync HTTP call into a SyncResult and resumes the coroutine suspended on
 * it. A success body is parsed into a SyncResponse with the owner's Gson, and a failure body into
 * a SyncError. Either path resumes with a value or an error, and an exception thrown while parsing
 * is wrapped in ExceptionError.
 */
package app.consent

import io.didomi.sdk.Log
import io.didomi.sdk.user.sync.model.SyncError
import io.didomi.sdk.user.sync.model.SyncResponse

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * The request body is kept only so it can be logged when the call fails.
 */
internal class SyncResponseCallback(
    val owner: UserSyncRepository,
    val cont: Continuation<SyncResult<SyncResponse>>,
    val request: String
) : DownloadListener {

    override fun onSuccess(response: String?) {
        try {
            val parsedResponse = owner.gson.fromJson(response, SyncResponse::class.java)
            // Gson yields null for a null or empty body, so that case is reported as an error
            // instead of a value.
            if (parsedResponse == null) {
                cont.resume(
                    SyncResult
                        (
                        error = Throwable("Empty response")
                    )
                )
            } else {
               cont.resumeWith(
                    Result.success(SyncResult(value = parsedResponse,))
                )
            }

        } catch (exception: Exception) {
            cont.resume(SyncResult(error = ExceptionError(exception)))
        }
    }

    override fun onFailure(error: String?) {
        Log.e("Error syncing data from server. Request: $request / Response: $error")
        try {
            val parsedError = owner.gson.fromJson(error, SyncError::class.java)

            if (parsedError.code == 404 && parsedError.name == "NotFound") {
                // We don't want to notify for this specific error,
                // which probably just means that the user does not exist in
                // the backend.
                cont.resume(SyncResult(error = UnknownUserError()))
            } else {
                // Any other server error keeps the raw body text as its message.
                cont.resume(SyncResult(error = Throwable(error ?: "Unknown error")))
            }
        } catch (exception: Exception) {
            cont.resume(SyncResult(error = ExceptionError(exception)))
        }
    }
}
