/*
 * Synchronises local consent state with a remote sync endpoint and reports the outcome on the
 * event bus. doSync first checks whether a sync is due, and if it is not, it only dispatches a
 * done event. Otherwise it builds a JSON body from the request's consent data and the user's auth
 * parameters, posts it, and suspends until SyncResponseCallback resumes it. Some replies end in
 * markSynced, which saves a new sync date and then dispatches the done event: a synced reply, an
 * unknown-user reply, or a reply whose consents are applied locally. Every other reply dispatches
 * a sync error.
 */
package app.consent

import com.google.gson.Gson

import io.didomi.sdk.Log
import io.didomi.sdk.events.SyncDoneEvent
import io.didomi.sdk.events.SyncErrorEvent
import io.didomi.sdk.user.UserAuthWithEncryptionParams
import io.didomi.sdk.user.UserAuthWithHashParams
import io.didomi.sdk.user.sync.model.RequestSource
import io.didomi.sdk.user.sync.model.RequestToken
import io.didomi.sdk.user.sync.model.RequestUser
import io.didomi.sdk.user.sync.model.SyncRequest
import io.didomi.sdk.user.sync.model.SyncResponse

import app.apievents.ApiEventsRepository
import app.consent.request.HttpRequester
import app.events.EventBus
import app.useragent.sync.params.SyncRequest2

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.suspendCoroutine

internal class UserSyncRepository(
    private val consentRepository: ConsentStateManager,
    private val apiEventsRepository: ApiEventsRepository,
    private val eventsRepository: EventBus,
    private val httpRequestHelper: HttpRequester,
    private val organizationUserRepository: OrganizationUserRepository,
    private val coroutineDispatcher: CoroutineDispatcher
) {

    /**
     * SyncResponseCallback reaches this instance through its owner to parse replies.
     */
    val gson = Gson()

    suspend fun doSync(request: SyncRequest2) {

        val syncConfig = request.syncConfig
        val lastSyncDate = request.lastSyncDate
        val userAuthParams = organizationUserRepository.userAuthParams

        // Elapsed time is counted in whole seconds, truncated. With frequency 3600 and a last sync
        // 3599.9 s ago, 3599 < 3600, so no request is made and only the done event fires.
        if (!syncConfig.enabled || userAuthParams?.id.isNullOrBlank() ||
            (
                // Last sync date exists
                lastSyncDate != null &&
                        // Last sync happened less than `frequency` seconds ago
                        ((Calendar.getInstance().timeInMillis - lastSyncDate.time) / 1000).toInt() < syncConfig.frequency
                )
        ) {
            notifySyncDone()
            return
        }

        Log.i("Syncing user status from server")

        // Dates in the body are written in UTC with a literal Z suffix, whatever the device time
        // zone is.
        val dateFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply {
                timeZone =
                    TimeZone.getTimeZone("UTC")
            }

        val token = RequestToken(
            request.consentDate?.let { dateFormat.format(it) } ?: "",
            request.consentUpdateDate?.let { dateFormat.format(it) } ?: "",

            request.purposeConsent,
            request.purposeLegInt,

            request.vendorConsent,
            request.vendorLegInt
        )

        // Each auth field is filled only when userAuthParams is of the type that declares it. The
        // other fields are sent as null.
        val user = RequestUser(
            request.requestId,
            userAuthParams?.id ?: "",
            (userAuthParams as? UserAuthKeyParams)?.algorithm,
            (userAuthParams as? UserAuthKeyParams)?.secretId,
            (userAuthParams as? UserAuthWithHashParams)?.salt,
            (userAuthParams as? UserAuthWithHashParams)?.digest,
            (userAuthParams as? UserAuthKeyParams)?.expiration,
            (userAuthParams as? UserAuthWithEncryptionParams)?.initializationVector,
            request.clientId,
            token,
            request.language,
            request.consentVersion,
            lastSyncDate?.let { dateFormat.format(it) }
        )

        val source =
            RequestSource(request.sourceName, request.sourceVersion, request.sourceId, request.sourceType)

        val jsonBody = gson.toJson(SyncRequest(source, user))

        // The path is appended with no separator added.
        val url = request.baseUrl + "sync"

        // This bridges the listener-based requester into this suspend function. Execution
        // continues only after the callback resumes the continuation.
        val result = suspendCoroutine<SyncResult<SyncResponse>> {
            val listener = SyncResponseCallback(this, it, jsonBody)

            httpRequestHelper.request(
                "POST",
                url,
                jsonBody.toByteArray(),
                listener,
                syncConfig.timeout,
                0L
            )
        }

        // A null value means the callback resumed with an error. An unknown user still goes
        // through markSynced, so the sync date advances.
        if (result.value == null) {
            if (result.error is UnknownUserError) {
                Log.i("User status is unknown from server (new user). Doing nothing.")
                markSynced()
                return
            } else {
                Log.i("Failing syncing user status (invalid response). Doing nothing.")
                eventsRepository.dispatchEvent(SyncErrorEvent(result.error?.message))
                return
            }
        }

        result.value.let {
            // synced is nullable, so only an explicit true counts as already up to date.
            if (it.synced == true) {
                Log.i("User status is already up to date from server. Doing nothing.")
                markSynced()
            } else {
                // Try to update the local copy
                val tc = it.user?.token?.consents
                // When the reply has no consents, nothing local changes and markSynced is not
                // called, so the stored sync date stays as it was.
                if (tc != null) {
                    consentRepository.applyConsentParameters(
                        ConsentParameters(
                            tc.consentPurposes?.enabled?.toSet(),
                            tc.consentPurposes?.disabled?.toSet(),
                            tc.liPurposes?.enabled?.toSet(),
                            tc.liPurposes?.disabled?.toSet(),
                            tc.consentVendors?.enabled?.toSet(),
                            tc.consentVendors?.disabled?.toSet(),
                            tc.liVendors?.enabled?.toSet(),
                            tc.liVendors?.disabled?.toSet()
                        ),
                        apiEventsRepository,
                        eventsRepository
                    )
                    Log.i("Local user status was updated.")
                    markSynced()
                } else {
                    Log.i("Error syncing user status ($result). Doing nothing.")
                    eventsRepository.dispatchEvent(SyncErrorEvent("Response invalid"))
                }
            }
        }
    }

    /**
     * The user id sent with the event is null when no auth params are set.
     */
    fun notifySyncDone() {
        // Notify
        eventsRepository.dispatchEvent(SyncDoneEvent(organizationUserRepository.userAuthParams?.id))
    }

    /**
     * The date is saved before the done event is dispatched, so it is already persisted when
     * listeners are notified.
     */
    fun markSynced() {
        consentRepository.consentToken.lastSyncDate = Calendar.getInstance().time
        consentRepository.saveConsentToken()

        Log.i("Syncing done")

        // Done
        notifySyncDone()
    }
}
