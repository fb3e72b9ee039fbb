/*
 * Delivers SDK events to registered listeners on the Android main thread. dispatchEvent checks
 * each event against a list of known types and logs and drops anything else. For accepted events
 * it posts a task to the main looper that walks the listener set and calls routeEvent for each
 * listener, which picks the matching callback. The two type lists must stay in step: a type
 * accepted by dispatchEvent but missing from routeEvent reaches no callback, and a type listed
 * only in routeEvent is never posted.
 */
package app.events

import android.os.Handler
import android.os.Looper

import io.didomi.sdk.Log
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.ErrorEvent
import io.didomi.sdk.events.Event
import io.didomi.sdk.events.HideNoticeEvent
import io.didomi.sdk.events.HidePreferencesEvent
import io.didomi.sdk.events.NoticeClickAgreeEvent
import io.didomi.sdk.events.NoticeClickDisagreeEvent
import io.didomi.sdk.events.NoticeClickMoreInfoEvent
import io.didomi.sdk.events.NoticeClickPrivacyPolicyEvent
import io.didomi.sdk.events.NoticeClickViewVendorsEvent
import io.didomi.sdk.events.PreferencesClickAgreeToAllEvent
import io.didomi.sdk.events.PreferencesClickAgreeToAllPurposesEvent
import io.didomi.sdk.events.PreferencesClickAgreeToAllVendorsEvent
import io.didomi.sdk.events.PreferencesClickCategoryAgreeEvent
import io.didomi.sdk.events.PreferencesClickCategoryDisagreeEvent
import io.didomi.sdk.events.PreferencesClickDisagreeToAllEvent
import io.didomi.sdk.events.PreferencesClickDisagreeToAllPurposesEvent
import io.didomi.sdk.events.PreferencesClickDisagreeToAllVendorsEvent
import io.didomi.sdk.events.PreferencesClickPurposeAgreeEvent
import io.didomi.sdk.events.PreferencesClickPurposeDisagreeEvent
import io.didomi.sdk.events.PreferencesClickResetAllPurposesEvent
import io.didomi.sdk.events.PreferencesClickSaveChoicesEvent
import io.didomi.sdk.events.PreferencesClickVendorAgreeEvent
import io.didomi.sdk.events.PreferencesClickVendorDisagreeEvent
import io.didomi.sdk.events.PreferencesClickVendorSaveChoicesEvent
import io.didomi.sdk.events.PreferencesClickViewPurposesEvent
import io.didomi.sdk.events.PreferencesClickViewVendorsEvent
import io.didomi.sdk.events.ReadyEvent
import io.didomi.sdk.events.ShowNoticeEvent
import io.didomi.sdk.events.ShowPreferencesEvent
import io.didomi.sdk.events.SyncDoneEvent
import io.didomi.sdk.events.SyncErrorEvent
import io.didomi.sdk.functionalinterfaces.DidomiEventListener

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Open with open members, so a subclass can replace registration or dispatch.
 */
internal open class EventBus {
    /**
     * CopyOnWriteArraySet ignores duplicate listeners and lets the main-thread loop iterate a
     * stable snapshot while other threads add listeners.
     */
    private val listeners = CopyOnWriteArraySet<DidomiEventListener>()

    /**
     * Returns false when an equal listener is already registered; this class offers no way to
     * remove a listener.
     */
    open fun addListener(listener: DidomiEventListener): Boolean {
        return listeners.add(listener)
    }

    /**
     * Returns before any listener is called: delivery always happens later on the main thread,
     * even when this is called from the main thread.
     */
    open fun dispatchEvent(event: Event) {
        // Only known event types are dispatched
        when (event) {
            is ConsentChangedEvent,
            is HideNoticeEvent,
            is ReadyEvent,
            is ShowNoticeEvent,
            is ShowPreferencesEvent,
            is HidePreferencesEvent,
            is NoticeClickAgreeEvent,
            is NoticeClickDisagreeEvent,
            is NoticeClickMoreInfoEvent,
            is NoticeClickViewVendorsEvent,
            is NoticeClickPrivacyPolicyEvent,
            is PreferencesClickAgreeToAllEvent,
            is PreferencesClickDisagreeToAllEvent,
            is PreferencesClickPurposeAgreeEvent,
            is PreferencesClickPurposeDisagreeEvent,
            is PreferencesClickViewVendorsEvent,
            is PreferencesClickSaveChoicesEvent,
            is PreferencesClickVendorAgreeEvent,
            is PreferencesClickVendorDisagreeEvent,
            is PreferencesClickVendorSaveChoicesEvent,
            is PreferencesClickViewPurposesEvent,
            is PreferencesClickAgreeToAllPurposesEvent,
            is PreferencesClickDisagreeToAllPurposesEvent,
            is PreferencesClickResetAllPurposesEvent,
            is PreferencesClickAgreeToAllVendorsEvent,
            is PreferencesClickDisagreeToAllVendorsEvent,
            is PreferencesClickCategoryDisagreeEvent,
            is PreferencesClickCategoryAgreeEvent,
            is ErrorEvent,
            is SyncDoneEvent,
            is SyncErrorEvent -> Unit
            else -> {
                // Unknown types are logged with their class name and never posted, so listeners
                // see nothing.
                Log.e("Unable to trigger event of unknown type ${event::class.java.name}")
                return
            }
        }

        // Dispatch this Event to all the listeners
        val dispatchEventTask = Runnable {
            // The set is read when the task runs, not when it is posted, so a listener added in
            // between still gets this event. Listeners are called in insertion order, and an
            // exception from one stops the rest and propagates on the main thread.
            listeners.forEach { listener ->
                routeEvent(listener, event)
            }
        }

        // Execute on the main thread
        val handler = Handler(Looper.getMainLooper())
        // A new Handler bound to the main looper is made per call, and posting queues the task
        // behind work already waiting there. Events dispatched from one thread therefore reach
        // listeners in the order they were dispatched.
        handler.post(dispatchEventTask)
    }

    /**
     * Calls exactly one callback per event, chosen by its runtime type.
     */
    private fun routeEvent(listener: DidomiEventListener, event: Event) {
        // The when is a statement, so an event matching no branch is silently ignored. A subtype
        // of a listed type matches the first branch whose type it extends.
        when (event) {
            is ReadyEvent -> listener.onReady(event)
            is ConsentChangedEvent -> listener.onConsentChanged(event)
            is ShowNoticeEvent -> listener.onShowNotice(event)
            is HideNoticeEvent -> listener.onHideNotice(event)
            is ShowPreferencesEvent -> listener.onShowPreferences(event)
            is HidePreferencesEvent -> listener.onHidePreferences(event)
            is NoticeClickAgreeEvent -> listener.onNoticeClickAgree(event)
            is NoticeClickDisagreeEvent -> listener.onNoticeClickDisagree(event)
            is NoticeClickMoreInfoEvent -> listener.onNoticeClickMoreInfo(event)
            is NoticeClickViewVendorsEvent -> listener.onNoticeClickViewVendors(event)
            is NoticeClickPrivacyPolicyEvent -> listener.onNoticeClickPrivacyPolicy(event)
            is PreferencesClickAgreeToAllEvent -> listener.onPreferencesClickAgreeToAll(event)
            is PreferencesClickDisagreeToAllEvent -> listener.onPreferencesClickDisagreeToAll(event)
            is PreferencesClickPurposeAgreeEvent -> listener.onPreferencesClickPurposeAgree(event)
            is PreferencesClickPurposeDisagreeEvent -> listener.onPreferencesClickPurposeDisagree(event)
            is PreferencesClickViewVendorsEvent -> listener.onPreferencesClickViewVendors(event)
            is PreferencesClickSaveChoicesEvent -> listener.onPreferencesClickSaveChoices(event)
            is PreferencesClickVendorAgreeEvent -> listener.onPreferencesClickVendorAgree(event)
            is PreferencesClickVendorDisagreeEvent -> listener.onPreferencesClickVendorDisagree(event)
            is PreferencesClickVendorSaveChoicesEvent -> listener.onPreferencesClickVendorSaveChoices(event)
            is PreferencesClickViewPurposesEvent -> listener.onPreferencesClickViewPurposes(event)
            is PreferencesClickAgreeToAllPurposesEvent -> listener.onPreferencesClickAgreeToAllPurposes(event)
            is PreferencesClickDisagreeToAllPurposesEvent -> listener.onPreferencesClickDisagreeToAllPurposes(event)
            is PreferencesClickResetAllPurposesEvent -> listener.onPreferencesClickResetAllPurposes(event)
            is PreferencesClickAgreeToAllVendorsEvent -> listener.onPreferencesClickAgreeToAllVendors(event)
            is PreferencesClickDisagreeToAllVendorsEvent -> listener.onPreferencesClickDisagreeToAllVendors(event)
            is PreferencesClickCategoryAgreeEvent -> listener.onPreferencesClickCategoryAgree(event)
            is PreferencesClickCategoryDisagreeEvent -> listener.onPreferencesClickCategoryDisagree(event)
            is ErrorEvent -> listener.onError(event)
            is SyncDoneEvent -> listener.onSyncDone(event)
            is SyncErrorEvent -> listener.onSyncError(event)
        }
    }
}
