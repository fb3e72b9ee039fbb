/*
 * Picks a TCF storage object on each get call, based on the IAB vendors setting in the loaded app
 * configuration. The configuration is fetched again from its provider on every call, so the choice
 * follows the current config.
 */
package app.consent;

import javax.inject.Provider;

import java.util.Objects;

public final class UiModuleProvider implements Provider {
    public final UiModule moduleFactory;
    public final Provider<ConsentConfigLoader> configurationProvider;

    public UiModuleProvider(
            UiModule moduleFactory,
            Provider<ConsentConfigLoader> configurationProvider)
    {
        this.moduleFactory = moduleFactory;
        this.configurationProvider = configurationProvider;
    }

    @Override
    public Object get() {
        UiModule module = moduleFactory;
        ConsentConfigLoader configuration = configurationProvider.get();
        Objects.requireNonNull(module);

        // Flag off gives TcfV2Support. Flag on gives TcfV2Storage when hasId finds 2, and
        // TcfV1ConsentStorage otherwise.
        boolean isTcfEnabled = ConsentUtils.INSTANCE.isEnabledFlagged(configuration.getAppConfig().getApp().getVendors().getIab());
        Object tcfSupport;
        if (!isTcfEnabled) {
            tcfSupport = new TcfV2Support();
        } else {
            boolean isTcfv2 = ConsentUtils.INSTANCE.hasId(configuration.getAppConfig().getApp().getVendors().getIab(), 2);
            if (isTcfv2) {
                tcfSupport = new TcfV2Storage();
            } else {
                tcfSupport = new TcfV1ConsentStorage();
            }
        }

        return tcfSupport;
    }
}
