package app.consent;

import androidx.annotation.NonNull;

import app.apievents.ApiEventsRepository;

import app.vendor.disclosure.BaseDisclosureViewModel;

import app.events.EventBus;

import io.didomi.sdk.Vendor;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Collections;
import java.util.List;

/**
 * Holds texts and paging state for the vendor detail screens. The data processing detail fragment
 * moves pageIndex in step with the disclosure selection.
 */
public final class VendorDetailViewModel extends BaseDisclosureViewModel {
    public final Lazy<String> externalLinkDescription;
    public final Lazy<String> privacyPolicyLinkText;
    public final ConsentConfigLoader configRepository;
    public final LocalizedTextManager languagesHelper;
    public final UserChoicesInfoProvider userChoicesInfoProvider;
    public final VendorRepository vendorRepository;
    public int pageCount;
    public int pageIndex;
    public boolean isExpanded;

    public VendorDetailViewModel(
            @NonNull final ApiEventsRepository apiEventsRepository,
            @NonNull final ConsentConfigLoader configurationRepository,
            @NonNull final EventBus eventsRepository,
            @NonNull final LocalizedTextManager languagesHelper,
            @NonNull final LocaleConfigurator resourcesHelper,
            @NonNull final UserChoicesInfoProvider userChoicesInfoProvider,
            @NonNull final VendorRepository vendorRepository) {
        super(
                apiEventsRepository,
                configurationRepository,
                eventsRepository,
                languagesHelper,
                resourcesHelper,
                userChoicesInfoProvider,
                vendorRepository);
        this.configRepository = configurationRepository;
        this.languagesHelper = languagesHelper;
        this.userChoicesInfoProvider = userChoicesInfoProvider;
        this.vendorRepository = vendorRepository;
        // Substitutes the fixed URL into the {url} placeholder of the translation.
        this.externalLinkDescription = LazyKt.lazy(() -> languagesHelper.translate("external_link_description", TextCase.DEFAULT, MapsKt.mapOf(TuplesKt.to("{url}", "https://iabtcf.com"))));
        // Computed once, on first read. The vendor selected at that moment decides the text, and
        // later selection changes do not update it. Empty when there is no vendor or URL.
        this.privacyPolicyLinkText = LazyKt.lazy(() -> {
            Vendor vendor = selectedVendor.getValue();
            String url = vendor == null ? null : vendor.getPrivacyPolicyUrl();
            return url == null ? "" : languagesHelper.translate("external_link_description", TextCase.DEFAULT, MapsKt.mapOf(TuplesKt.to("{url}", url)));
        });
    }

    public final String getLegitimateInterestOffText() {
        return languagesHelper.translate("object_to_legitimate_interest_status_off", TextCase.DEFAULT, null);
    }

    public final String getLegitimateInterestOnText() {
        return languagesHelper.translate("object_to_legitimate_interest_status_on", TextCase.DEFAULT, null);
    }

    public final String getPurposesOffText() {
        return languagesHelper.translate("purposes_off", TextCase.DEFAULT, null);
    }

    public final String getPurposesOnText() {
        return languagesHelper.translate("purposes_on", TextCase.DEFAULT, null);
    }

    /**
     * Uses the default language from the app configuration, not the current one.
     */
    public final String getPartnersTitle() {
        return languagesHelper.getResourceText("our_partners_title", TextCase.DEFAULT, null, configRepository.getAppConfig().getLanguages().getDefaultLanguage());
    }

    @NonNull
    public final String buildLegalText(@NonNull List<? extends DataProcessing> selectedVendorDataProcessing) {
        StringBuilder sb = new StringBuilder();
        Collections.sort(selectedVendorDataProcessing, new LocalizedNameComparator(languagesHelper));

        for (DataProcessing dataProcessing : selectedVendorDataProcessing) {
            sb.append("\n")
                    .append(languagesHelper.getResourceText(dataProcessing.getName(), TextCase.UPPER_CASE, null, null))
                    .append("\n\n")
                    .append(languagesHelper.getResourceText(dataProcessing.getDescriptionLegal(), TextCase.DEFAULT, null, null))
                    .append("\n");
        }

        return sb.toString();
    }
}
