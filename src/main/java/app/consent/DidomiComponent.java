/*
 * Assembles the consent SDK's object graph with Dagger: the constructor wraps each factory it
 * stores in a field in DoubleCheck, so each dependency is built on its first get() and then reused
 * for the life of this component. Factories receive other providers rather than instances, which
 * lets a chain such as context, remote file cache, config loader and consent repository resolve
 * lazily in dependency order. inject(Didomi) pulls the shared instances into the SDK entry object.
 * The two getters build a fresh view model on each call from those same shared instances.
 */
package app.consent;

import android.content.Context;
import android.content.SharedPreferences;

import app.apievents.ApiEventsRepository;
import app.vendor.disclosure.BaseDisclosureViewModel;
import app.vendor.disclosure.DeviceStorageDetailsViewModel;
import app.vendor.disclosure.DeviceStorageViewModel;
import app.events.EventBus;
import app.consent.request.HttpRequester;
import app.consent.request.RemoteFileCache;
import app.tv.notice.LogoViewModel;
import app.useragent.UserAgent;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;

import java.util.Objects;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class DidomiComponent implements SdkComponent {

    /**
     * Each provider field holds the memoizing DoubleCheck wrapper assigned in the constructor;
     * repeated get() calls yield one instance, so code that reads these public fields directly
     * shares objects with inject and the view-model getters.
     */
    public Provider<Context> contextProvider;

    public Provider<DidomiInitializeParameters> initializeParametersProvider;

    public Provider<ContextHelper> contextHelperProvider;

    public Provider<ConnectivityHelper> connectivityHelperProvider;

    public Provider<UserAgent> userAgentProvider;

    public Provider<HttpRequester> httpRequesterProvider;

    public Provider<RemoteFileCache> remoteFileCacheProvider;

    public Provider<ConsentConfigLoader> consentConfigLoaderProvider;

    public Provider<SharedPreferences> sharedPreferencesProvider;

    public Provider<LocaleConfigurator> localeConfiguratorProvider;

    public Provider<LocalizedTextManager> languagesHelperProvider;

    public Provider<VendorRepository> vendorRepositoryProvider;

    /**
     * Typed as TcfRepository and built by UiModuleProvider from the config loader; inject assigns
     * it to didomi.tcfRepository and ConsentRepositoryFactory consumes it, so both see the same
     * instance.
     */
    public Provider<TcfRepository> consentStorageProvider;

    public Provider<ConsentStateManager> consentRepositoryProvider;

    public Provider<OrganizationUserRepository> organizationUserRepositoryProvider;

    public Provider<UserRepository> userRepositoryProvider;

    public Provider<RemoteDataFetcher> remoteDataFetcherProvider;

    public Provider<ApiEventsRepository> apiEventsRepositoryProvider;

    public Provider<ActivityHelper> activityHelperProvider;

    public Provider<EventBus> eventBusProvider;

    public Provider<UserSyncRepository> userSyncRepositoryProvider;

    public Provider<UiStateRepository> uiStateRepositoryProvider;

    public Provider<UiProvider> uiProviderProvider;

    public Provider<UserChoicesInfoProvider> userChoicesInfoProviderProvider;

    public Provider<UserStatusRepository> userStatusRepositoryProvider;

    /**
     * consentModelProvider, purposeDetailsViewModelProvider and purposesViewModelProvider each
     * wrap their own ConsentViewModelFactory with identical arguments, so each field caches a
     * separate ConsentViewModel; the three are not one shared object.
     */
    public Provider<ConsentViewModel> consentModelProvider;

    /**
     * As with the ConsentViewModel fields, this and vendorDetailsViewModelProvider hold two
     * distinct cached VendorDetailViewModel instances built from identical inputs.
     */
    public Provider<VendorDetailViewModel> vendorDisclosureViewModelProvider;

    public Provider<ConsentViewModel> purposeDetailsViewModelProvider;

    public Provider<ConsentViewModel> purposesViewModelProvider;

    public Provider<VendorDetailViewModel> vendorDetailsViewModelProvider;

    public Provider<DeviceStorageViewModel> deviceStorageViewModelProvider;

    public Provider<UserInformationViewModel> userInformationViewModelProvider;

    public Provider<BaseDisclosureViewModel> baseDisclosureViewModelProvider;

    public Provider<DeviceStorageDetailsViewModel> deviceStorageDetailsViewModelProvider;

    /**
     * Assignment order is a dependency order: each factory captures the provider fields as they
     * stand when it is constructed, so a field must be assigned before any later line passes it
     * on. For example, ContextHelperFactory receives contextProvider and
     * initializeParametersProvider, so both are assigned first; swapping those lines would hand
     * the factory null providers.
     */
    public DidomiComponent(ApiEventsModule apiEventsModule, HelpersModule helpersModule, AndroidModule androidModule, ParametersModule parametersModule, RepositoryModule repositoryModule, ConfigurationModule configurationModule, ConsentModule consentModule, EventsModule eventsModule, UiModule uiModule, SyncModule syncModule) {
        // DoubleCheck defers the wrapped factory's get() until the first get() on the wrapper and
        // caches that result for every later call.
        this.contextProvider = DoubleCheck.provider(new ContextFactory(androidModule));
        this.initializeParametersProvider = DoubleCheck.provider(new InitializeParametersFactory(parametersModule));
        this.contextHelperProvider = DoubleCheck.provider(new ContextHelperFactory(helpersModule, this.contextProvider, this.initializeParametersProvider));
        this.connectivityHelperProvider = DoubleCheck.provider(new ConnectivityHelperFactory(helpersModule, this.contextProvider));
        this.userAgentProvider = DoubleCheck.provider(new UserAgentFactory(parametersModule));
        this.httpRequesterProvider = DoubleCheck.provider(new HttpRequesterFactory(helpersModule, this.userAgentProvider));
        this.remoteFileCacheProvider = DoubleCheck.provider(new RemoteFileCacheFactory(helpersModule, this.contextProvider, this.connectivityHelperProvider, this.httpRequesterProvider));
        // The config loader depends on the remote file cache, which in turn needs the connectivity
        // and HTTP providers, so those are wired first; many later factories take this loader.
        this.consentConfigLoaderProvider = DoubleCheck.provider(new ConsentConfigLoaderFactory(configurationModule, this.contextProvider, this.contextHelperProvider, this.initializeParametersProvider, this.remoteFileCacheProvider));
        this.sharedPreferencesProvider = DoubleCheck.provider(new SharedPreferencesFactory(androidModule));
        this.localeConfiguratorProvider = DoubleCheck.provider(new LocaleConfiguratorFactory(helpersModule, this.contextProvider));
        this.languagesHelperProvider = DoubleCheck.provider(new LanguagesHelperFactory(this.consentConfigLoaderProvider, this.localeConfiguratorProvider));
        this.vendorRepositoryProvider = DoubleCheck.provider(new VendorRepositoryFactory(repositoryModule, this.consentConfigLoaderProvider, this.languagesHelperProvider));
        this.consentStorageProvider = DoubleCheck.provider(new UiModuleProvider(uiModule, this.consentConfigLoaderProvider));
        // The consent repository is built from the shared preferences, vendor repository, config
        // loader, TCF repository and languages helper, all assigned above, and is itself passed to
        // the user, sync, status and view-model factories below.
        this.consentRepositoryProvider = DoubleCheck.provider(new ConsentRepositoryFactory(consentModule, this.sharedPreferencesProvider, this.vendorRepositoryProvider, this.consentConfigLoaderProvider, this.consentStorageProvider, this.languagesHelperProvider));
        this.organizationUserRepositoryProvider = DoubleCheck.provider(new OrganizationUserRepositoryFactory(parametersModule));
        this.userRepositoryProvider = DoubleCheck.provider(new UserRepositoryFactory(this.sharedPreferencesProvider));
        // contextWrapperFactory is passed without DoubleCheck, so this component does not cache
        // what it produces; it is handed only to RemoteDataFetcherFactory.
        ContextWrapperFactory contextWrapperFactory = new ContextWrapperFactory(this.contextProvider);
        this.remoteDataFetcherProvider = DoubleCheck.provider(new RemoteDataFetcherFactory(this.consentConfigLoaderProvider, this.connectivityHelperProvider, this.httpRequesterProvider, contextWrapperFactory));
        // Likewise not wrapped, this factory gathers config, consent, user, agent, context and
        // remote-fetch providers and is consumed only by ApiEventsRepositoryFactory.
        ApiEventParametersFactory apiEventParametersFactory = new ApiEventParametersFactory(this.consentConfigLoaderProvider, this.consentRepositoryProvider, this.organizationUserRepositoryProvider, this.userAgentProvider, this.userRepositoryProvider, this.contextHelperProvider, this.remoteDataFetcherProvider);
        // One dispatcher factory instance from its holder is given to both the API events
        // repository and the user sync repository.
        DispatcherFactory dispatcherFactory = DispatcherFactory.InstanceHolder.INSTANCE;
        this.apiEventsRepositoryProvider = DoubleCheck.provider(new ApiEventsRepositoryFactory(apiEventsModule, apiEventParametersFactory, this.connectivityHelperProvider, this.contextHelperProvider, this.httpRequesterProvider, dispatcherFactory));
        this.activityHelperProvider = DoubleCheck.provider(new ActivityHelperFactory(androidModule));
        this.eventBusProvider = DoubleCheck.provider(new EventBusFactory(eventsModule));
        // User sync depends on the API events repository and the event bus, so both must be
        // assigned before this line.
        this.userSyncRepositoryProvider = DoubleCheck.provider(new UserSyncRepositoryFactory(syncModule, this.consentConfigLoaderProvider, this.httpRequesterProvider, this.consentRepositoryProvider, this.apiEventsRepositoryProvider, this.eventBusProvider, this.organizationUserRepositoryProvider, dispatcherFactory));
        this.uiStateRepositoryProvider = DoubleCheck.provider(new UiStateRepositoryFactory(repositoryModule));
        this.uiProviderProvider = DoubleCheck.provider(new UiProviderFactory(uiModule, this.contextHelperProvider));
        this.userChoicesInfoProviderProvider = DoubleCheck.provider(new UserChoicesInfoProviderFactory(uiModule));
        // The user status repository combines the consent, user and vendor repositories already
        // memoized above.
        this.userStatusRepositoryProvider = DoubleCheck.provider(new UserStatusRepositoryFactory(this.consentRepositoryProvider, this.userRepositoryProvider, this.vendorRepositoryProvider));
        this.consentModelProvider = DoubleCheck.provider(new ConsentViewModelFactory(this.apiEventsRepositoryProvider, this.consentConfigLoaderProvider, this.consentRepositoryProvider, this.contextHelperProvider, this.eventBusProvider, this.languagesHelperProvider, this.localeConfiguratorProvider, this.userChoicesInfoProviderProvider, this.uiProviderProvider, this.vendorRepositoryProvider));
        this.vendorDisclosureViewModelProvider = DoubleCheck.provider(new VendorDetailViewModelFactory(this.apiEventsRepositoryProvider, this.consentConfigLoaderProvider, this.eventBusProvider, this.languagesHelperProvider, this.localeConfiguratorProvider, this.userChoicesInfoProviderProvider, this.vendorRepositoryProvider));
        this.purposeDetailsViewModelProvider = DoubleCheck.provider(new ConsentViewModelFactory(this.apiEventsRepositoryProvider, this.consentConfigLoaderProvider, this.consentRepositoryProvider, this.contextHelperProvider, this.eventBusProvider, this.languagesHelperProvider, this.localeConfiguratorProvider, this.userChoicesInfoProviderProvider, this.uiProviderProvider, this.vendorRepositoryProvider));
        this.purposesViewModelProvider = DoubleCheck.provider(new ConsentViewModelFactory(this.apiEventsRepositoryProvider, this.consentConfigLoaderProvider, this.consentRepositoryProvider, this.contextHelperProvider, this.eventBusProvider, this.languagesHelperProvider, this.localeConfiguratorProvider, this.userChoicesInfoProviderProvider, this.uiProviderProvider, this.vendorRepositoryProvider));
        this.vendorDetailsViewModelProvider = DoubleCheck.provider(new VendorDetailViewModelFactory(this.apiEventsRepositoryProvider, this.consentConfigLoaderProvider, this.eventBusProvider, this.languagesHelperProvider, this.localeConfiguratorProvider, this.userChoicesInfoProviderProvider, this.vendorRepositoryProvider));
        this.deviceStorageViewModelProvider = DoubleCheck.provider(new DeviceStorageViewModelFactory(this.consentConfigLoaderProvider, this.languagesHelperProvider, this.localeConfiguratorProvider, this.vendorRepositoryProvider));
        this.userInformationViewModelProvider = DoubleCheck.provider(new UserInformationViewModelFactory(this.consentConfigLoaderProvider, this.consentRepositoryProvider, this.contextHelperProvider, this.languagesHelperProvider, this.userRepositoryProvider));
        this.baseDisclosureViewModelProvider = DoubleCheck.provider(new BaseDisclosureViewModelFactory(this.apiEventsRepositoryProvider, this.consentConfigLoaderProvider, this.eventBusProvider, this.languagesHelperProvider, this.localeConfiguratorProvider, this.userChoicesInfoProviderProvider, this.vendorRepositoryProvider));
        this.deviceStorageDetailsViewModelProvider = DoubleCheck.provider(new DeviceStorageDetailsViewModelFactory(this.consentConfigLoaderProvider, this.languagesHelperProvider, this.localeConfiguratorProvider, this.vendorRepositoryProvider));
    }

    /**
     * Fills the Didomi instance's fields straight from the memoized providers, so the first inject
     * call builds each object and its transitive dependencies in the order they are requested;
     * later calls, or other Didomi instances, receive the same objects.
     */
    public void inject(Didomi didomi) {
        didomi.apiEventsRepository = this.apiEventsRepositoryProvider.get();
        didomi.configurationRepository = this.consentConfigLoaderProvider.get();
        didomi.connectivityHelper = this.connectivityHelperProvider.get();
        didomi.consentRepository = this.consentRepositoryProvider.get();
        didomi.contextHelper = this.contextHelperProvider.get();
        didomi.remoteDataFetcher = this.remoteDataFetcherProvider.get();
        // Resolved without being injected
        this.initializeParametersProvider.get();
        this.httpRequesterProvider.get();
        didomi.languagesHelper = this.languagesHelperProvider.get();
        // activityHelperProvider is read nowhere else in this component, so this call is what
        // builds its instance.
        this.activityHelperProvider.get();
        this.remoteFileCacheProvider.get();
        this.localeConfiguratorProvider.get();
        didomi.sharedPreferences = this.sharedPreferencesProvider.get();
        didomi.userSyncRepository = this.userSyncRepositoryProvider.get();
        didomi.tcfRepository = this.consentStorageProvider.get();
        didomi.uiStateRepository = this.uiStateRepositoryProvider.get();
        didomi.uiProvider = this.uiProviderProvider.get();
        didomi.userChoicesInfoProvider = this.userChoicesInfoProviderProvider.get();
        didomi.userStatusRepository = this.userStatusRepositoryProvider.get();
        didomi.userRepository = this.userRepositoryProvider.get();
        didomi.vendorRepository = this.vendorRepositoryProvider.get();
    }

    /**
     * Returns a new ConsentNoticeViewModel on every call; only its six dependencies are shared,
     * coming from the same cached providers that inject uses.
     */
    public final ConsentNoticeViewModel getConsentNoticeViewModel() {
        return new ConsentNoticeViewModel(this.apiEventsRepositoryProvider.get(), this.consentConfigLoaderProvider.get(), this.consentRepositoryProvider.get(), this.eventBusProvider.get(), this.languagesHelperProvider.get(), this.localeConfiguratorProvider.get());
    }

    public final LogoViewModel getLogoViewModel() {
        ApiEventsRepository apiEventsRepository = this.apiEventsRepositoryProvider.get();
        ConsentConfigLoader consentConfigLoader = this.consentConfigLoaderProvider.get();
        ConsentStateManager consentRepository = this.consentRepositoryProvider.get();
        EventBus eventBus = this.eventBusProvider.get();
        LocalizedTextManager languagesHelper = this.languagesHelperProvider.get();
        LocaleConfigurator localeConfigurator = this.localeConfiguratorProvider.get();
        UiStateRepository uiStateRepository = this.uiStateRepositoryProvider.get();
        // Dispatchers.getIO() is Kotlin's shared dispatcher for blocking I/O; the check throws
        // NullPointerException with the given message if it is ever null.
        CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
        Objects.requireNonNull(ioDispatcher, "Cannot return null from a non-@Nullable @Provides method");
        // Unlike the repositories, the logo URL loader is created anew on each call and is not
        // cached by this component.
        LogoUrlLoader logoUrlLoader = new LogoUrlLoader(ioDispatcher);
        // Each call yields a distinct LogoViewModel, so a caller that needs one instance must keep
        // the returned object.
        return new LogoViewModel(apiEventsRepository, consentConfigLoader, consentRepository, eventBus, languagesHelper, localeConfigurator, uiStateRepository, logoUrlLoader);
    }
}
