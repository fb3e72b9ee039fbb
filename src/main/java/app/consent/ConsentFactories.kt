/*
 * Every class here is a javax.inject Provider that holds the providers of its inputs rather than
 * the inputs themselves, so nothing is built until get runs, and then each input's get is called
 * in argument order. Data flows from the Android context, preferences and initialization
 * parameters through the helpers (connectivity, HTTP requester, file cache, locale) into the
 * configuration loader. From there it goes to the language manager and the vendor, consent-state
 * and user repositories, then to the API events and sync repositories. The view models at the end
 * take their inputs from all of these. Factories that call a constructor directly make a new
 * object on every get, while those that call a module leave sharing to that module.
 */
package app.consent

import android.content.Context
import android.content.SharedPreferences
import app.apievents.ApiEventsRepository
import app.consent.request.HttpRequester
import app.consent.request.RemoteFileCache
import app.events.EventBus
import app.useragent.UserAgent
import app.vendor.disclosure.BaseDisclosureViewModel
import app.vendor.disclosure.DeviceStorageDetailsViewModel
import app.vendor.disclosure.DeviceStorageViewModel
import io.didomi.sdk.DidomiInitializeParameters
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/*
 * The bindings of the consent graph (DidomiComponent): each builds one object, through its module, from the
 * providers of its dependencies.
 */

internal class ContextFactory(private val module: AndroidModule) : Provider<Context> {
    /**
     * Forwards to the module on each call, so whether the same Context comes back each time is
     * decided there.
     */
    override fun get() = module.provideContext()
}

internal class SharedPreferencesFactory(private val module: AndroidModule) : Provider<SharedPreferences> {
    /**
     * These preferences reach both the consent state manager and UserRepository below.
     */
    override fun get() = module.provideSharedPreferences()
}

internal class ActivityHelperFactory(private val module: AndroidModule) : Provider<ActivityHelper> {
    override fun get() = module.provideActivityHelper()
}

/**
 * The context as the remote data fetcher uses it.
 */
internal class ContextWrapperFactory(private val context: Provider<Context>) : Provider<Context> {
    /**
     * get returns whatever the given provider returns; no new Context object is made here.
     */
    override fun get(): Context = context.get()
}

internal class InitializeParametersFactory(private val module: ParametersModule) : Provider<DidomiInitializeParameters> {
    /**
     * The initialization parameters reach the context helper and the configuration loader through
     * this provider.
     */
    override fun get() = module.provideInitializeParameters()
}

internal class UserAgentFactory(private val module: ParametersModule) : Provider<UserAgent> {
    /**
     * The same user agent feeds the HTTP requester and the API events factory.
     */
    override fun get() = module.provideUserAgent()
}

internal class OrganizationUserRepositoryFactory(private val module: ParametersModule) : Provider<OrganizationUserRepository> {
    /**
     * Read by the API events factory and the user sync repository.
     */
    override fun get() = module.provideOrganizationUserRepository()
}

internal class ContextHelperFactory(
    private val module: HelpersModule,
    private val context: Provider<Context>,
    private val parameters: Provider<DidomiInitializeParameters>
) : Provider<ContextHelper> {
    /**
     * Both inputs are resolved on every get before the module is called, context first.
     */
    override fun get() = module.provideContextHelper(context.get(), parameters.get())
}

internal class ConnectivityHelperFactory(private val module: HelpersModule, private val context: Provider<Context>) : Provider<ConnectivityHelper> {
    /**
     * ConnectivityHelper's constructor registers a network callback, so how many such
     * registrations exist depends on whether HelpersModule returns one instance or new ones.
     */
    override fun get() = module.provideConnectivityHelper(context.get())
}

internal class HttpRequesterFactory(private val module: HelpersModule, private val userAgent: Provider<UserAgent>) : Provider<HttpRequester> {
    /**
     * The requester built from this user agent is taken by the file cache, the remote data
     * fetcher, the API events repository and the user sync repository.
     */
    override fun get() = module.provideHttpRequester(userAgent.get())
}

internal class RemoteFileCacheFactory(
    private val module: HelpersModule,
    private val context: Provider<Context>,
    private val connectivityHelper: Provider<ConnectivityHelper>,
    private val httpRequester: Provider<HttpRequester>
) : Provider<RemoteFileCache> {
    /**
     * Resolves context, connectivity and requester in that order, then hands all three to the
     * module.
     */
    override fun get() = module.provideRemoteFileCache(context.get(), connectivityHelper.get(), httpRequester.get())
}

internal class LocaleConfiguratorFactory(private val module: HelpersModule, private val context: Provider<Context>) : Provider<LocaleConfigurator> {
    /**
     * Needs only the context; the language manager and most view models below take the result.
     */
    override fun get() = module.provideLocaleConfigurator(context.get())
}

internal class ConsentConfigLoaderFactory(
    private val module: ConfigurationModule,
    private val context: Provider<Context>,
    private val contextHelper: Provider<ContextHelper>,
    private val parameters: Provider<DidomiInitializeParameters>,
    private val remoteFileCache: Provider<RemoteFileCache>
) : Provider<ConsentConfigLoader> {
    /**
     * The loader returned here is what every later parameter named configurationRepository
     * receives.
     */
    override fun get() = module.provideConfigurationRepository(context.get(), contextHelper.get(), parameters.get(), remoteFileCache.get())
}

internal class LanguagesHelperFactory(
    private val configurationRepository: Provider<ConsentConfigLoader>,
    private val localeConfigurator: Provider<LocaleConfigurator>
) : Provider<LocalizedTextManager> {
    /**
     * Calls the constructor directly, so each get makes a new LocalizedTextManager unless this
     * provider is wrapped in a caching one.
     */
    override fun get() = LocalizedTextManager(configurationRepository.get(), localeConfigurator.get())
}

internal class VendorRepositoryFactory(
    private val module: RepositoryModule,
    private val configurationRepository: Provider<ConsentConfigLoader>,
    private val languagesHelper: Provider<LocalizedTextManager>
) : Provider<VendorRepository> {
    /**
     * Getting the vendor repository first resolves the loader and the language manager it depends
     * on.
     */
    override fun get() = module.provideVendorRepository(configurationRepository.get(), languagesHelper.get())
}

internal class UiStateRepositoryFactory(private val module: RepositoryModule) : Provider<UiStateRepository> {
    /**
     * Takes no inputs; any state it holds comes from the module.
     */
    override fun get() = module.provideUiStateRepository()
}

internal class ConsentRepositoryFactory(
    private val module: ConsentModule,
    private val sharedPreferences: Provider<SharedPreferences>,
    private val vendorRepository: Provider<VendorRepository>,
    private val configurationRepository: Provider<ConsentConfigLoader>,
    private val tcfRepository: Provider<TcfRepository>,
    private val languagesHelper: Provider<LocalizedTextManager>
) : Provider<ConsentStateManager> {
    /**
     * One get here resolves preferences, the vendor repository (and through it the loader and
     * language manager), the loader again, the TCF repository and the language manager again.
     */
    override fun get() = module.provideConsentRepository(
        sharedPreferences.get(), vendorRepository.get(), configurationRepository.get(), tcfRepository.get(), languagesHelper.get()
    )
}

internal class UserRepositoryFactory(private val sharedPreferences: Provider<SharedPreferences>) : Provider<UserRepository> {
    /**
     * A new UserRepository on every get, over the shared preferences.
     */
    override fun get() = UserRepository(sharedPreferences.get())
}

internal class RemoteDataFetcherFactory(
    private val configurationRepository: Provider<ConsentConfigLoader>,
    private val connectivityHelper: Provider<ConnectivityHelper>,
    private val httpRequester: Provider<HttpRequester>,
    private val context: Provider<Context>
) : Provider<RemoteDataFetcher> {
    /**
     * A new RemoteDataFetcher on every get, built from the loader, connectivity helper, requester
     * and context.
     */
    override fun get() = RemoteDataFetcher(configurationRepository.get(), connectivityHelper.get(), httpRequester.get(), context.get())
}

/**
 * Builds the factory of API events. The remote data fetcher is not needed for their parameters.
 */
internal class ApiEventParametersFactory(
    private val configurationRepository: Provider<ConsentConfigLoader>,
    private val consentRepository: Provider<ConsentStateManager>,
    private val organizationUserRepository: Provider<OrganizationUserRepository>,
    private val userAgent: Provider<UserAgent>,
    private val userRepository: Provider<UserRepository>,
    private val contextHelper: Provider<ContextHelper>,
    @Suppress("UNUSED_PARAMETER") remoteDataFetcher: Provider<RemoteDataFetcher>
) : Provider<ApiEventsFactory> {
    /**
     * A new ApiEventsFactory on every get, from consent state, organization user, user agent, user
     * repository and context helper.
     */
    override fun get() = ApiEventsFactory(
        consentRepository.get(), organizationUserRepository.get(), userAgent.get(), userRepository.get(), contextHelper.get()
    )
}

/**
 * Background work of the consent layer runs on the IO dispatcher.
 */
internal class DispatcherFactory : Provider<CoroutineDispatcher> {
    /**
     * Returns the shared Dispatchers.IO object on every call; its threads are meant for blocking
     * disk and network work.
     */
    override fun get(): CoroutineDispatcher = Dispatchers.IO

    object InstanceHolder {
        @JvmField
        val INSTANCE = DispatcherFactory()
    }
}

internal class ApiEventsRepositoryFactory(
    private val module: ApiEventsModule,
    private val apiEventsFactory: Provider<ApiEventsFactory>,
    private val connectivityHelper: Provider<ConnectivityHelper>,
    private val contextHelper: Provider<ContextHelper>,
    private val httpRequester: Provider<HttpRequester>,
    private val dispatcher: Provider<CoroutineDispatcher>
) : Provider<ApiEventsRepository> {
    /**
     * The events repository receives the events factory, connectivity, context helper, requester
     * and the dispatcher, which is IO when wired with DispatcherFactory.
     */
    override fun get() = module.provideApiEventsRepository(
        apiEventsFactory.get(), connectivityHelper.get(), contextHelper.get(), httpRequester.get(), dispatcher.get()
    )
}

internal class EventBusFactory(private val module: EventsModule) : Provider<EventBus> {
    /**
     * The bus reaches the user sync repository and the consent, vendor detail and disclosure view
     * models.
     */
    override fun get() = module.provideEventBus()
}

internal class UserSyncRepositoryFactory(
    private val module: SyncModule,
    @Suppress("UNUSED_PARAMETER") configurationRepository: Provider<ConsentConfigLoader>,
    private val httpRequester: Provider<HttpRequester>,
    private val consentRepository: Provider<ConsentStateManager>,
    private val apiEventsRepository: Provider<ApiEventsRepository>,
    private val eventBus: Provider<EventBus>,
    private val organizationUserRepository: Provider<OrganizationUserRepository>,
    private val dispatcher: Provider<CoroutineDispatcher>
) : Provider<UserSyncRepository> {
    /**
     * The module takes the requester fourth, after the event bus, not in the order the fields are
     * declared; since each argument has its own type, a swap would not compile.
     */
    override fun get() = module.provideUserSyncRepository(
        consentRepository.get(), apiEventsRepository.get(), eventBus.get(), httpRequester.get(), organizationUserRepository.get(), dispatcher.get()
    )
}

internal class UiProviderFactory(
    private val module: UiModule,
    @Suppress("UNUSED_PARAMETER") contextHelper: Provider<ContextHelper>
) : Provider<UiProvider> {
    /**
     * Built from the module alone.
     */
    override fun get() = module.provideUiProvider()
}

internal class UserChoicesInfoProviderFactory(private val module: UiModule) : Provider<UserChoicesInfoProvider> {
    /**
     * Read by the consent, vendor detail and disclosure view models.
     */
    override fun get() = module.provideUserChoicesInfoProvider()
}

internal class UserStatusRepositoryFactory(
    private val consentRepository: Provider<ConsentStateManager>,
    private val userRepository: Provider<UserRepository>,
    private val vendorRepository: Provider<VendorRepository>
) : Provider<UserStatusRepository> {
    /**
     * A new UserStatusRepository on every get, combining consent state, the user repository and
     * the vendor repository.
     */
    override fun get() = UserStatusRepository(consentRepository.get(), userRepository.get(), vendorRepository.get())
}

internal class ConsentViewModelFactory(
    private val apiEventsRepository: Provider<ApiEventsRepository>,
    private val configurationRepository: Provider<ConsentConfigLoader>,
    private val consentRepository: Provider<ConsentStateManager>,
    private val contextHelper: Provider<ContextHelper>,
    private val eventBus: Provider<EventBus>,
    private val languagesHelper: Provider<LocalizedTextManager>,
    private val localeConfigurator: Provider<LocaleConfigurator>,
    private val userChoicesInfoProvider: Provider<UserChoicesInfoProvider>,
    private val uiProvider: Provider<UiProvider>,
    private val vendorRepository: Provider<VendorRepository>
) : Provider<ConsentViewModel> {
    /**
     * Each get builds a new ConsentViewModel and resolves all ten providers first, so it reaches
     * nearly the whole graph.
     */
    override fun get() = ConsentViewModel(
        apiEventsRepository.get(), configurationRepository.get(), consentRepository.get(), contextHelper.get(), eventBus.get(),
        languagesHelper.get(), localeConfigurator.get(), userChoicesInfoProvider.get(), uiProvider.get(), vendorRepository.get()
    )
}

internal class VendorDetailViewModelFactory(
    private val apiEventsRepository: Provider<ApiEventsRepository>,
    private val configurationRepository: Provider<ConsentConfigLoader>,
    private val eventBus: Provider<EventBus>,
    private val languagesHelper: Provider<LocalizedTextManager>,
    private val localeConfigurator: Provider<LocaleConfigurator>,
    private val userChoicesInfoProvider: Provider<UserChoicesInfoProvider>,
    private val vendorRepository: Provider<VendorRepository>
) : Provider<VendorDetailViewModel> {
    /**
     * A new VendorDetailViewModel on every get, from events, configuration, bus, language, locale,
     * user choices and vendor data.
     */
    override fun get() = VendorDetailViewModel(
        apiEventsRepository.get(), configurationRepository.get(), eventBus.get(), languagesHelper.get(),
        localeConfigurator.get(), userChoicesInfoProvider.get(), vendorRepository.get()
    )
}

internal class BaseDisclosureViewModelFactory(
    private val apiEventsRepository: Provider<ApiEventsRepository>,
    private val configurationRepository: Provider<ConsentConfigLoader>,
    private val eventBus: Provider<EventBus>,
    private val languagesHelper: Provider<LocalizedTextManager>,
    private val localeConfigurator: Provider<LocaleConfigurator>,
    private val userChoicesInfoProvider: Provider<UserChoicesInfoProvider>,
    private val vendorRepository: Provider<VendorRepository>
) : Provider<BaseDisclosureViewModel> {
    /**
     * Takes the same seven inputs as the vendor detail view model, in the same order.
     */
    override fun get() = BaseDisclosureViewModel(
        apiEventsRepository.get(), configurationRepository.get(), eventBus.get(), languagesHelper.get(),
        localeConfigurator.get(), userChoicesInfoProvider.get(), vendorRepository.get()
    )
}

internal class DeviceStorageViewModelFactory(
    private val configurationRepository: Provider<ConsentConfigLoader>,
    private val languagesHelper: Provider<LocalizedTextManager>,
    private val localeConfigurator: Provider<LocaleConfigurator>,
    private val vendorRepository: Provider<VendorRepository>
) : Provider<DeviceStorageViewModel> {
    /**
     * The storage view models need no events, bus or user choices: only configuration, language,
     * locale and vendor data.
     */
    override fun get() = DeviceStorageViewModel(configurationRepository.get(), languagesHelper.get(), localeConfigurator.get(), vendorRepository.get())
}

internal class DeviceStorageDetailsViewModelFactory(
    private val configurationRepository: Provider<ConsentConfigLoader>,
    private val languagesHelper: Provider<LocalizedTextManager>,
    private val localeConfigurator: Provider<LocaleConfigurator>,
    private val vendorRepository: Provider<VendorRepository>
) : Provider<DeviceStorageDetailsViewModel> {
    /**
     * Same four inputs, in the same order, as DeviceStorageViewModel.
     */
    override fun get() = DeviceStorageDetailsViewModel(configurationRepository.get(), languagesHelper.get(), localeConfigurator.get(), vendorRepository.get())
}

internal class UserInformationViewModelFactory(
    private val configurationRepository: Provider<ConsentConfigLoader>,
    private val consentRepository: Provider<ConsentStateManager>,
    private val contextHelper: Provider<ContextHelper>,
    private val languagesHelper: Provider<LocalizedTextManager>,
    private val userRepository: Provider<UserRepository>
) : Provider<UserInformationViewModel> {
    /**
     * A new UserInformationViewModel on every get, from configuration, consent state, context
     * helper, language manager and user repository.
     */
    override fun get() = UserInformationViewModel(
        configurationRepository.get(), consentRepository.get(), contextHelper.get(), languagesHelper.get(), userRepository.get()
    )
}
