/*
 * Collects consent API events and posts them as JSON to the events endpoint, starting a new send
 * only while no earlier send is marked in progress. enqueueEvent and the track methods feed events
 * in. sendEvents posts a batch with this instance as the callback, so onResponse on success or
 * onUpdate on failure ends the send. Events that arrive mid-send wait in queuedEvents, while
 * pendingEvents holds the batch in flight or kept for retry; the methods that change the flag and
 * these lists lock this instance.
 */
package app.apievents

import com.google.gson.Gson

import app.consent.ApiEvent
import app.consent.ApiEventValidator
import app.consent.ApiEventsCallback
import app.consent.ApiEventsFactory
import app.consent.ConfigResponseListener
import app.consent.ConnectivityHelper
import app.consent.ContextHelper
import app.consent.request.HttpRequester

import io.didomi.sdk.Log
import io.didomi.sdk.apiEvents.ApiEventType
import io.didomi.sdk.apiEvents.ConsentGivenApiEventParameters

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * ApiEventsRepository class, to keep track queued api events
 *
 * @param apiEventsFactory, creates api events
 * @param connectivityHelper, checks for connectivity
 * @param contextHelper, provides the context helper functionalities
 * @param httpRequestHelper, processes api requests
 * @param coroutineDispatcher, a coroutine dispatcher for running in background tasks
 */
internal class ApiEventsRepository(
    val apiEventsFactory: ApiEventsFactory,
    private val connectivityHelper: ConnectivityHelper,
    private val contextHelper: ContextHelper,
    private val httpRequestHelper: HttpRequester,
    private val coroutineDispatcher: CoroutineDispatcher
) : ConfigResponseListener, ApiEventsCallback {

    /**
     * Whether a request is currently being sent
     */
    private var sending: Boolean = false

    /**
     * Pending events, including any failed events when sending events
     */
    private val pendingEvents: ArrayList<ApiEvent> = arrayListOf()

    /**
     * Events received while a request is being sent
     */
    private val queuedEvents: ArrayList<ApiEvent> = arrayListOf()

    /**
     * Gson, converts object instances to JSON strings
     */
    private val gson: Gson = Gson()

    /**
     * UI event types already sent
     */
    val sentUiEventTypes = mutableSetOf<ApiEventType>()

    /**
     * Retries kept events once connectivity returns, but does nothing while a send is in progress,
     * because that send's callback will move the queued events itself.
     */
    @Synchronized
    override fun onConnectionAvailable() {
        if (!sending) {
            queueToPending()
            sendPendingEvents()
        }
    }

    @Synchronized
    override fun onResponse(response: JSONObject?) {
        sending = false
        Log.i("API events sent")
        // Clearing all of pendingEvents drops only the batch that was posted, because enqueueEvent
        // routes events to queuedEvents while sending is true.
        if (pendingEvents.isNotEmpty()) {
            // The pending events were sent successfully, we can remove them
            pendingEvents.clear()
        }
        // Example: A was posted and B arrived mid-send, so pending is now [B] and B is posted
        // alone as a single JSON object.
        queueToPending()
        sendPendingEvents()
    }

    /**
     * Pending events are not resent here; they wait for onConnectionAvailable or the next
     * enqueueEvent while connected, which posts them together with the new event.
     */
    @Synchronized
    override fun onUpdate(response: JSONObject?) {
        // We couldn't send the queued events. We keep them and let's retry later
        sending = false
        Log.i("API events queued because previous sending failed")
        // Example: A failed and B was queued during the send, so pending becomes [A, B]; a later
        // event C while connected posts [A, B, C] as a JSON array.
        queueToPending()
    }

    @Synchronized
    fun enqueueEvent(apiEvent: ApiEvent) {
        // Events the validator rejects are dropped without being stored anywhere.
        if (ApiEventValidator.shouldSkip(apiEvent)) {
            return
        }

        // A send is in flight, so the event waits here until that send's callback moves it into
        // pendingEvents.
        if (sending) {
            queuedEvents.add(apiEvent)
        } else {
            pendingEvents.add(apiEvent)
            // When offline, the event stays in pendingEvents and onUpdate moves any queued events
            // alongside it without sending.
            if (!connectivityHelper.isConnected()) {
                onUpdate(null)
            } else {
                sending = true
                // Posts every pending event, including ones kept after earlier failures, not just
                // the new one.
                sendEvents(*pendingEvents.toTypedArray())
            }
        }
    }

    /* Api Events */

    fun trackConsentGiven(
        enabledPurposeIds: Set<String>,
        disabledPurposeIds: Set<String>,
        enabledLegitimatePurposeIds: Set<String>,
        disabledLegitimatePurposeIds: Set<String>,
        enabledVendorIds: Set<String>,
        disabledVendorIds: Set<String>,
        enabledLegIntVendorIds: Set<String>,
        disabledLegIntVendorIds: Set<String>,
        previousEnabledPurposeIds: Set<String>,
        previousDisabledPurposeIds: Set<String>,
        previousEnabledLegitimatePurposeIds: Set<String>,
        previousDisabledLegitimatePurposeIds: Set<String>,
        previousEnabledVendorIds: Set<String>,
        previousDisabledVendorIds: Set<String>,
        previousEnabledLegIntVendorIds: Set<String>,
        previousDisabledLegIntVendorIds: Set<String>,
        consentString: String?
    ) {
        // Create consent purposes first
        val new = ConsentGivenApiEventParameters.ConsentStatus(
            disabled = disabledPurposeIds,
            enabled = enabledPurposeIds
        )
        // Each ConsentStatus pairs the enabled and disabled id sets of one category. Purposes,
        // legitimate-interest purposes, vendors and legitimate-interest vendors each get a new and
        // a previous status.
        val newLegitimate = ConsentGivenApiEventParameters.ConsentStatus(
            disabled = disabledLegitimatePurposeIds,
            enabled = enabledLegitimatePurposeIds
        )
        val previous = ConsentGivenApiEventParameters.ConsentStatus(
            disabled = previousDisabledPurposeIds,
            enabled = previousEnabledPurposeIds
        )
        val previousLegitimate =
            ConsentGivenApiEventParameters.ConsentStatus(
                disabled = previousDisabledLegitimatePurposeIds,
                enabled = previousEnabledLegitimatePurposeIds
            )

        // Create consent vendors as second
        val newVendors = ConsentGivenApiEventParameters.ConsentStatus(
            disabled = disabledVendorIds,
            enabled = enabledVendorIds
        )
        val newLegitimateVendors = ConsentGivenApiEventParameters.ConsentStatus(
            disabled = disabledLegIntVendorIds,
            enabled = enabledLegIntVendorIds
        )
        val previousVendors =
            ConsentGivenApiEventParameters.ConsentStatus(
                disabled = previousDisabledVendorIds,
                enabled = previousEnabledVendorIds
            )
        val previousLegitimateVendors = ConsentGivenApiEventParameters.ConsentStatus(
            disabled = previousDisabledLegIntVendorIds,
            enabled = previousEnabledLegIntVendorIds
        )

        // Create consent request params as third and last
        val consentGivenApiRequestParams = ConsentGivenApiEventParameters(
            newPurposes = new,
            newLegitimatePurposes = newLegitimate,
            previousPurposes = previous,
            previousLegitimatePurposes = previousLegitimate,
            newVendors = newVendors,
            newLegitimateVendors = newLegitimateVendors,
            previousVendors = previousVendors,
            previousLegitimateVendors = previousLegitimateVendors,
            consentString = consentString
        )

        // Enqueue the event
        enqueueEvent(apiEventsFactory.createEvent(apiEventType = ApiEventType.CONSENT_GIVEN, params = consentGivenApiRequestParams))
    }

    /**
     * Enqueues the purpose-changed UI event only once per repository instance; the type is
     * recorded after enqueueEvent returns, even if the validator dropped the event.
     */
    fun trackPurposeChanged() {
        val purposeChangedEvent = ApiEventType.UI_ACTION_PURPOSE_CHANGED
        if (!sentUiEventTypes.contains(purposeChangedEvent)) {
            enqueueEvent(apiEventsFactory.createEvent(purposeChangedEvent, null))
            sentUiEventTypes.add(purposeChangedEvent)
        }
    }

    /**
     * Serializes on the calling thread, then posts on coroutineDispatcher; the outcome comes back
     * through onResponse or onUpdate on this instance.
     */
    private fun sendEvents(vararg apiEvents: ApiEvent) {
        val requestFactory =
            Runnable {
                // One event is sent as a JSON object, and two or more as a JSON array of objects.
                val events =
                    if (apiEvents.size == 1) {
                        gson.toJson(apiEvents.first())
                    } else {
                        gson.toJson(apiEvents)
                    }
                val eventsUrl = contextHelper.apiBaseUrl + "events"

                CoroutineScope(coroutineDispatcher).launch {
                    // Post the events as the JSON request body
                    httpRequestHelper.request(
                        "POST",
                        eventsUrl,
                        events.toByteArray(),
                        this@ApiEventsRepository,
                        30000,
                        0L
                    )
                }
            }
        // run() executes immediately on the current thread, so serialization happens inside the
        // caller's lock when called from a synchronized method.
        requestFactory.run()
    }

    /**
     * Appends events that arrived mid-send after the pending ones, keeping their order, and
     * empties queuedEvents.
     */
    private fun queueToPending() {
        if (queuedEvents.isNotEmpty()) {
            pendingEvents.addAll(queuedEvents)
            queuedEvents.clear()
        }
    }

    private fun sendPendingEvents() {
        // A copy is sent, while pendingEvents stays intact until onResponse clears it or a failure
        // keeps it. With nothing pending, sending stays false and no request is made.
        val eventsSoFar = pendingEvents.toList()
        if (eventsSoFar.isNotEmpty()) {
            sending = true
            sendEvents(*eventsSoFar.toTypedArray())
        }
    }
}
