/*
 * Holds what a consent notice logo view needs. It passes six dependencies to
 * ConsentNoticeViewModel, keeps four of them in its own fields, and exposes two observable
 * holders, one for a logo size and one for a logo bitmap. Neither holder is given a value here, so
 * observers see nothing until other code sets one.
 */
package app.tv.notice;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;

import app.apievents.ApiEventsRepository;
import app.consent.ConsentConfigLoader;
import app.consent.ConsentNoticeViewModel;
import app.consent.ConsentStateManager;
import app.consent.LocaleConfigurator;
import app.consent.LocalizedTextManager;
import app.consent.LogoUrlLoader;
import app.consent.UiStateRepository;
import app.events.EventBus;

import kotlin.jvm.internal.Intrinsics;

public final class LogoViewModel extends ConsentNoticeViewModel {
    public final ConsentConfigLoader configurationRepository;
    public final LocalizedTextManager languagesHelper;
    public final UiStateRepository uiStateRepository;
    public final LogoUrlLoader logoUrlLoader;
    public final MutableLiveData<Integer> logoSize;
    public final MutableLiveData<Bitmap> logoBitmap;

    /**
     * The superclass constructor runs before the null checks, as Java requires, so it receives the
     * arguments unchecked. consentRepository, eventsRepository, apiEventsRepository and
     * resourcesHelper are passed only to the superclass and are not stored here.
     */
    public LogoViewModel(ApiEventsRepository apiEventsRepository, ConsentConfigLoader configurationRepository, ConsentStateManager consentRepository, EventBus eventsRepository, LocalizedTextManager languagesHelper, LocaleConfigurator resourcesHelper, UiStateRepository uiStateRepository, LogoUrlLoader logoUrlLoader) {
        super(apiEventsRepository, configurationRepository, consentRepository, eventsRepository, languagesHelper, resourcesHelper);
        Intrinsics.checkNotNullParameter(apiEventsRepository, "apiEventsRepository");
        Intrinsics.checkNotNullParameter(configurationRepository, "configurationRepository");
        Intrinsics.checkNotNullParameter(consentRepository, "consentRepository");
        Intrinsics.checkNotNullParameter(eventsRepository, "eventsRepository");
        Intrinsics.checkNotNullParameter(languagesHelper, "languagesHelper");
        Intrinsics.checkNotNullParameter(resourcesHelper, "resourcesHelper");
        Intrinsics.checkNotNullParameter(uiStateRepository, "uiStateRepository");
        Intrinsics.checkNotNullParameter(logoUrlLoader, "logoUrlLoader");
        this.configurationRepository = configurationRepository;
        this.languagesHelper = languagesHelper;
        this.uiStateRepository = uiStateRepository;
        this.logoUrlLoader = logoUrlLoader;
        this.logoSize = new MutableLiveData<>();
        this.logoBitmap = new MutableLiveData<>();
    }
}
