/*
 * Factories for the consent objects, grouped by area. Only AndroidModule and ParametersModule hold
 * state (the Application and the initialize parameters); the others take every dependency as an
 * argument. Their outputs feed each other: the context and parameters go into ContextHelper, and
 * UserAgent goes into HttpRequester. HttpRequester and ConnectivityHelper back RemoteFileCache and
 * so ConsentConfigLoader, which in turn backs VendorRepository and ConsentStateManager. No method
 * caches what it builds, so the caller that wires them decides which instances are shared.
 */
package app.consent

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.apievents.ApiEventsRepository
import app.consent.ConsentUtils.hasId
import app.consent.ConsentUtils.isEnabledFlagged
import app.consent.request.HttpRequester
import app.consent.request.RemoteFileCache
import app.events.EventBus
import app.useragent.UserAgent
import io.didomi.sdk.DidomiInitializeParameters
import kotlinx.coroutines.CoroutineDispatcher
import preferences.util.PreferencesHelper

/*
 * The modules of the consent graph (DidomiComponent): each builds the objects of one area from their dependencies.
 */

internal class AndroidModule(private val application: Application) {
    fun provideContext(): Context = application

    fun provideSharedPreferences(): SharedPreferences = PreferencesHelper.getSharedPreferences(application)

    fun provideActivityHelper() = ActivityHelper(application)
}

internal class ParametersModule(private val parameters: DidomiInitializeParameters) {
    fun provideInitializeParameters() = parameters

    fun provideUserAgent() = UserAgent()

    fun provideOrganizationUserRepository() = OrganizationUserRepository()
}

internal class HelpersModule {
    /**
     * ContextHelper reads its endpoint only when a base URL is first asked for, so it can be built
     * before that endpoint is known.
     */
    fun provideContextHelper(context: Context, parameters: DidomiInitializeParameters) = ContextHelper(context, parameters)

    fun provideConnectivityHelper(context: Context) = ConnectivityHelper(context)

    /**
     * The file cache, API events and user sync providers each take an HttpRequester, so their
     * requests carry this UserAgent only when they are given this requester.
     */
    fun provideHttpRequester(userAgent: UserAgent) = HttpRequester(userAgent)

    fun provideRemoteFileCache(context: Context, connectivityHelper: ConnectivityHelper, httpRequester: HttpRequester) =
        RemoteFileCache(context, connectivityHelper, httpRequester)

    fun provideLocaleConfigurator(context: Context) = LocaleConfigurator(context)
}

internal class ConfigurationModule {
    /**
     * The loader comes with the app configuration, the master configuration and the IAB vendor list loaded (TCF v1
     * only when the configured IAB vendors say version 1).
     */
    fun provideConfigurationRepository(
        context: Context,
        contextHelper: ContextHelper,
        parameters: DidomiInitializeParameters,
        remoteFileCache: RemoteFileCache
    ) = ConsentConfigLoader(remoteFileCache, contextHelper, parameters).apply {
        // loadAppConfig has to run first, because the IAB vendor settings it returns decide which
        // master configuration and vendor list the next two calls load.
        val iab = loadAppConfig().app.vendors.iab
        // For example, IAB vendors flagged as enabled and holding id 1 give tcfV2 false and load
        // the v1 files. If either condition is missing, such as enabled without id 1, tcfV2 is
        // true and the v2 files load.
        val tcfV2 = !(iab.isEnabledFlagged && iab.hasId(1))
        loadMasterConfig(context, tcfV2)
        loadVendorList(tcfV2)
    }
}

internal class RepositoryModule {
    fun provideVendorRepository(configurationRepository: ConsentConfigLoader, languagesHelper: LocalizedTextManager) =
        VendorRepository(configurationRepository, languagesHelper)

    fun provideUiStateRepository() = UiStateRepository()
}

internal class ConsentModule {
    fun provideConsentRepository(
        sharedPreferences: SharedPreferences,
        vendorRepository: VendorRepository,
        configurationRepository: ConsentConfigLoader,
        tcfRepository: TcfRepository,
        languagesHelper: LocalizedTextManager
    ) = ConsentStateManager(sharedPreferences, vendorRepository, configurationRepository, tcfRepository, languagesHelper)
}

internal class EventsModule {
    fun provideEventBus() = EventBus()
}

internal class UiModule {
    fun provideUiProvider() = UiProvider()

    fun provideUserChoicesInfoProvider() = UserChoicesInfoProvider()
}

internal class ApiEventsModule {
    /**
     * Queued events are sent again when the device comes back online.
     */
    fun provideApiEventsRepository(
        apiEventsFactory: ApiEventsFactory,
        connectivityHelper: ConnectivityHelper,
        contextHelper: ContextHelper,
        httpRequester: HttpRequester,
        dispatcher: CoroutineDispatcher
    ) = ApiEventsRepository(apiEventsFactory, connectivityHelper, contextHelper, httpRequester, dispatcher).also {
        // The listener is added to the helper passed here, so only that helper's connectivity
        // changes reach this repository.
        connectivityHelper.addListener(it)
    }
}

internal class SyncModule {
    /**
     * UserSyncRepository takes ConsentStateManager and ApiEventsRepository, so both must be built
     * before this call.
     */
    fun provideUserSyncRepository(
        consentRepository: ConsentStateManager,
        apiEventsRepository: ApiEventsRepository,
        eventBus: EventBus,
        httpRequester: HttpRequester,
        organizationUserRepository: OrganizationUserRepository,
        dispatcher: CoroutineDispatcher
    ) = UserSyncRepository(consentRepository, apiEventsRepository, eventBus, httpRequester, organizationUserRepository, dispatcher)
}
