// Stand-in for the Didomi consent SDK's facade io.didomi.sdk.Didomi (the SDK is not served). It builds the app's own
// consent graph (app.consent.DidomiComponent) and hands its work to it: initialization and ready callbacks, event
// listeners, consent status, the consent notice (app.consent.ConsentNoticeFragment), consent sync with the app's
// web service, and the app's own preference screens (app.consent.showPreferenceScreens).
package io.didomi.sdk

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.apievents.ApiEventsRepository
import app.consent.AndroidModule
import app.consent.ApiEventsModule
import app.consent.ConfigurationModule
import app.consent.ConnectivityHelper
import app.consent.ConsentConfigLoader
import app.consent.ConsentModule
import app.consent.ConsentNoticeFragment
import app.consent.ConsentStateManager
import app.consent.ContextHelper
import app.consent.DidomiComponent
import app.consent.EventsModule
import app.consent.HelpersModule
import app.consent.LocalizedTextManager
import app.consent.NonBlockingSyncCoroutine
import app.consent.ParametersModule
import app.consent.RemoteDataFetcher
import app.consent.RepositoryModule
import app.consent.ServiceLocator
import app.consent.SyncModule
import app.consent.TcfRepository
import app.consent.UiModule
import app.consent.UiProvider
import app.consent.UiStateRepository
import app.consent.UserChoicesInfoProvider
import app.consent.UserRepository
import app.consent.UserStatusRepository
import app.consent.UserSyncRepository
import app.consent.VendorRepository
import app.consent.disabledLegIntPurposeIds
import app.consent.disabledLegIntVendorIds
import app.consent.disabledPurposeIds
import app.consent.disabledVendorIds
import app.consent.enabledLegIntPurposeIds
import app.consent.enabledLegIntVendorIds
import app.consent.enabledPurposeIds
import app.consent.enabledVendorIds
import app.events.EventBus
import app.useragent.sync.params.SyncRequest2
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.ErrorEvent
import io.didomi.sdk.events.HideNoticeEvent
import io.didomi.sdk.events.HidePreferencesEvent
import io.didomi.sdk.events.ReadyEvent
import io.didomi.sdk.events.ShowNoticeEvent
import io.didomi.sdk.events.ShowPreferencesEvent
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.functionalinterfaces.DidomiCallable
import io.didomi.sdk.functionalinterfaces.DidomiEventListener
import io.didomi.sdk.user.sync.model.ConsentChoices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class Didomi private constructor() {

    // The consent graph's objects, set by DidomiComponent.inject once the configuration is loaded.
    @JvmField internal var apiEventsRepository: ApiEventsRepository? = null
    @JvmField internal var configurationRepository: ConsentConfigLoader? = null
    @JvmField internal var connectivityHelper: ConnectivityHelper? = null
    @JvmField internal var consentRepository: ConsentStateManager? = null
    @JvmField internal var contextHelper: ContextHelper? = null
    @JvmField internal var remoteDataFetcher: RemoteDataFetcher? = null
    @JvmField internal var languagesHelper: LocalizedTextManager? = null
    @JvmField internal var sharedPreferences: SharedPreferences? = null
    @JvmField internal var userSyncRepository: UserSyncRepository? = null
    @JvmField internal var tcfRepository: TcfRepository? = null
    @JvmField internal var uiStateRepository: UiStateRepository? = null
    @JvmField internal var uiProvider: UiProvider? = null
    @JvmField internal var userChoicesInfoProvider: UserChoicesInfoProvider? = null
    @JvmField internal var userStatusRepository: UserStatusRepository? = null
    @JvmField internal var userRepository: UserRepository? = null
    @JvmField internal var vendorRepository: VendorRepository? = null

    private var component: DidomiComponent? = null
    private var eventBus: EventBus? = null
    private var parameters: DidomiInitializeParameters? = null
    private val listeners = CopyOnWriteArrayList<DidomiEventListener>()
    private val readyCallbacks = CopyOnWriteArrayList<DidomiCallable>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    var isInitialized = false
        private set

    @Volatile
    var isReady = false
        private set

    /**
     * A drawable of the app shown as the logo of the consent screens; 0 for none.
     */
    var logoResourceId = 0

    /**
     * android.util.Log levels: messages below it are not logged.
     */
    fun setLogLevel(level: Int) {
        Log.level = level
    }

    fun addEventListener(listener: DidomiEventListener) {
        listeners.add(listener)
        eventBus?.addListener(listener)
    }

    /**
     * Builds the consent graph and loads the configuration in the background; the SDK is ready once the
     * stored consent is loaded. Listeners then get a ReadyEvent and the onReady callbacks run on the main thread.
     */
    @Synchronized
    fun initialize(application: Application, parameters: DidomiInitializeParameters) {
        if (isInitialized) return
        isInitialized = true
        this.parameters = parameters
        val component = DidomiComponent(
            ApiEventsModule(), HelpersModule(), AndroidModule(application), ParametersModule(parameters),
            RepositoryModule(), ConfigurationModule(), ConsentModule(), EventsModule(), UiModule(), SyncModule()
        )
        this.component = component
        ServiceLocator.setComponent(component)
        val eventBus = component.eventBusProvider.get()
        listeners.forEach { eventBus.addListener(it) }
        eventBus.addListener(object : DidomiEventListener {
            override fun onConsentChanged(event: ConsentChangedEvent) {
                syncIfRequired()
            }
        })
        this.eventBus = eventBus
        Thread({
            try {
                component.inject(this)
                val preferences = sharedPreferences!!
                tcfRepository!!.resetCmpData(preferences)
                tcfRepository!!.setGdprApplies(preferences, configurationRepository!!.appConfig.app.isGdprAppliesGlobally)
                isReady = true
                mainHandler.post {
                    readyCallbacks.forEach { runCallback(it) }
                    readyCallbacks.clear()
                }
                eventBus.dispatchEvent(ReadyEvent())
                syncIfRequired()
            } catch (e: Exception) {
                Log.e("Unable to initialize the consent SDK", e)
                eventBus.dispatchEvent(ErrorEvent())
            }
        }, "consent-init").start()
    }

    /**
     * Runs the callback once the SDK is ready: now if it is, else on the main thread when it becomes so.
     */
    @Throws(Exception::class)
    fun onReady(callable: DidomiCallable) {
        if (isReady) {
            callable.call()
        } else {
            readyCallbacks.add(callable)
            // Ready may have been reached while adding.
            if (isReady && readyCallbacks.remove(callable)) callable.call()
        }
    }

    private fun runCallback(callable: DidomiCallable) {
        try {
            callable.call()
        } catch (e: Exception) {
            Log.e("Error in a ready callback", e)
        }
    }

    @Throws(DidomiNotReadyException::class)
    private fun readyConsent(): ConsentStateManager {
        if (!isReady) throw DidomiNotReadyException()
        return consentRepository!!
    }

    /**
     * Whether the user has yet to make a choice (none stored, or the stored one expired).
     */
    @Throws(DidomiNotReadyException::class)
    fun shouldConsentBeCollected(): Boolean = !readyConsent().hasAnyConsentChoices()

    @Throws(DidomiNotReadyException::class)
    fun getUserConsentStatusForPurpose(purposeId: String): Boolean? =
        readyConsent().getPurposeConsentStatus(purposeId).toBoolean()

    @Throws(DidomiNotReadyException::class)
    fun getUserConsentStatusForVendor(vendorId: String): Boolean? =
        readyConsent().getVendorConsentStatus(vendorId).toBoolean()

    private fun ConsentStatus.toBoolean(): Boolean? = when (this) {
        ConsentStatus.ENABLE -> true
        ConsentStatus.DISABLE -> false
        ConsentStatus.UNKNOWN -> null
    }

    /**
     * Shows the consent notice over the activity when the user has a choice to make; waits for the SDK to be
     * ready first.
     */
    fun showNotice(activity: FragmentActivity) {
        if (!isReady) {
            readyCallbacks.add(DidomiCallable { showNotice(activity) })
            return
        }
        val uiProvider = uiProvider!!
        if (!shouldConsentBeCollected() || uiProvider.isNoticeVisible() || activity.isFinishing) return
        uiProvider.setNoticeVisible(true)
        ConsentNoticeFragment().show(activity.supportFragmentManager, NOTICE_TAG)
        eventBus?.dispatchEvent(ShowNoticeEvent())
    }

    @Throws(DidomiNotReadyException::class)
    fun hideNotice() {
        readyConsent()
        val uiProvider = uiProvider!!
        if (!uiProvider.isNoticeVisible()) return
        uiProvider.setNoticeVisible(false)
        eventBus?.dispatchEvent(HideNoticeEvent())
    }

    @Throws(DidomiNotReadyException::class)
    fun showPreferences(activity: Activity?) {
        showPreferences(activity, "purposes")
    }

    @Throws(DidomiNotReadyException::class)
    fun showPreferences(activity: Activity?, view: String) {
        readyConsent()
        eventBus?.dispatchEvent(ShowPreferencesEvent())
        val host = activity as? FragmentActivity ?: return
        if (host.isFinishing) return
        app.consent.showPreferenceScreens(host, view)
    }

    @Throws(DidomiNotReadyException::class)
    fun hidePreferences() {
        readyConsent()
        uiProvider!!.setPreferencesVisible(false)
        eventBus?.dispatchEvent(HidePreferencesEvent())
    }

    /**
     * Sends the stored choice to the consent API and applies the server's copy, when sync is configured and an
     * organization user is set (see UserSyncRepository.doSync).
     */
    private fun syncIfRequired() {
        val consentRepository = consentRepository ?: return
        val token = consentRepository.getConsentToken()
        val request = SyncRequest2(
            syncConfig = configurationRepository!!.appConfig.sync,
            lastSyncDate = token.lastSyncDate,
            consentDate = token.created,
            consentUpdateDate = token.updated,
            purposeConsent = ConsentChoices(token.enabledPurposeIds(), token.disabledPurposeIds()),
            purposeLegInt = ConsentChoices(token.enabledLegIntPurposeIds(), token.disabledLegIntPurposeIds()),
            vendorConsent = ConsentChoices(token.enabledVendorIds(), token.disabledVendorIds()),
            vendorLegInt = ConsentChoices(token.enabledLegIntVendorIds(), token.disabledLegIntVendorIds()),
            requestId = UUID.randomUUID().toString(),
            clientId = userRepository?.userId,
            language = languagesHelper!!.getLanguageCode(),
            consentVersion = null,
            sourceName = contextHelper!!.target,
            sourceVersion = contextHelper!!.sdkVersion,
            sourceId = parameters?.apiKey ?: "",
            sourceType = "app",
            baseUrl = contextHelper!!.apiBaseUrl ?: ""
        )
        val repository = userSyncRepository ?: return
        CoroutineScope(Dispatchers.IO).launch {
            try {
                NonBlockingSyncCoroutine(repository, request).invoke(this)
            } catch (e: Exception) {
                Log.e("Consent sync failed", e)
            }
        }
    }

    companion object {
        private const val NOTICE_TAG = "io.didomi.dialog.CONSENT_NOTICE"

        @Volatile
        private var instance: Didomi? = null

        @JvmStatic
        fun getInstance(): Didomi = instance ?: synchronized(this) {
            instance ?: Didomi().also { instance = it }
        }
    }
}
