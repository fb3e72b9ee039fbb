package app.consent;

import javax.inject.Provider;

import java.util.Objects;

/**
 * A raw Provider, so get returns Object and callers must cast.
 */
public final class UiModuleProvider implements Provider {
    public final UiModule moduleFactory;
    public final Provider<ConfigurationRepository> configurationProvider;

    public UiModuleProvider(
            UiModule moduleFactory,
            Provider<ConfigurationRepository> configurationProvider)
    {
        this.moduleFactory = moduleFactory;
        this.configurationProvider = configurationProvider;
    }

    @Override
    public Object get() {
        UiModule module = moduleFactory;
        ConfigurationRepository configuration = configurationProvider.get();
        Objects.requireNonNull(module);

        boolean isTcfEnabled = FlagUtils.isEnabledFlagged(configuration.getAppConfig().getGeneral().getTcf().getFlags());
        Object tcfSupport;
        if (!isTcfEnabled) {
            tcfSupport = new TcfDisabled();
        } else {
            boolean isTcfv2 = FlagUtils.hasId(configuration.getAppConfig().getGeneral().getTcf().getFlags(), 2);
            if (isTcfv2) {
                tcfSupport = new TcfV2Storage();
            } else {
                tcfSupport = new TcfV1ConsentStorage();
            }
        }

        return tcfSupport;
    }
}
