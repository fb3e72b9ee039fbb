package app.tv.notice;

import android.graphics.Bitmap;

import lifecycle.coroutine.scope.v;

import app.apievents.ApiEventsRepository;
import app.consent.BaseViewModel;
import app.consent.ConfigurationRepository;
import app.consent.ConsentStateManager;
import app.consent.LocaleConfigurator;
import app.consent.LocalizedTextManager;
import app.consent.LogoUrlLoader;
import app.consent.UiStateRepository;
import app.events.EventBus;

import j.k0.d.u;

/**
 * View model for the logo. It keeps the size and bitmap holders and the two dependencies that the
 * base class does not take.
 */
public final class LogoViewModel extends BaseViewModel {
    public final ConfigurationRepository configurationRepository;
    public final LocalizedTextManager languagesHelper;
    public final UiStateRepository uiStateRepository;
    public final LogoUrlLoader logoUrlLoader;
    public final v<Integer> logoSize;
    public final v<Bitmap> logoBitmap;

    /**
     * Six dependencies go to the base class, and uiStateRepository and logoUrlLoader are kept only
     * here. The argument checks below run after super(...), so the base constructor gets the
     * arguments before they are checked.
     */
    public LogoViewModel(ApiEventsRepository apiEventsRepository, ConfigurationRepository configurationRepository, ConsentStateManager consentRepository, EventBus eventsRepository, LocalizedTextManager languagesHelper, LocaleConfigurator resourcesHelper, UiStateRepository uiStateRepository, LogoUrlLoader logoUrlLoader) {
        super(apiEventsRepository, configurationRepository, consentRepository, eventsRepository, languagesHelper, resourcesHelper);
        u.e(apiEventsRepository, "apiEventsRepository");
        u.e(configurationRepository, "configurationRepository");
        u.e(consentRepository, "consentRepository");
        u.e(eventsRepository, "eventsRepository");
        u.e(languagesHelper, "languagesHelper");
        u.e(resourcesHelper, "resourcesHelper");
        u.e(uiStateRepository, "uiStateRepository");
        u.e(logoUrlLoader, "logoUrlLoader");
        this.configurationRepository = configurationRepository;
        this.languagesHelper = languagesHelper;
        this.uiStateRepository = uiStateRepository;
        this.logoUrlLoader = logoUrlLoader;
        // Both holders start without a value, and nothing in this class assigns one.
        this.logoSize = new v<>();
        this.logoBitmap = new v<>();
    }
}
