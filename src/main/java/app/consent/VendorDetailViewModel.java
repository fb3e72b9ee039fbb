/*
 * Holds the state and text the vendor screens share: the selected vendor, its legitimate-interest
 * state, paging counters and translated labels. Choice changes go through moveVendor into four
 * sets from UserChoicesInfoProvider: enabled and disabled vendors, for consent and for legitimate
 * interest. They stay in memory until commitChanges hands all four sets to the consent repository.
 * The bulk setters wrap their loop in isUpdating and commit once at the end; setVendorConsent
 * commits on each call; setLegIntState does not commit.
 */
package app.consent;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.apievents.ApiEventsRepository;

import app.vendor.disclosure.BaseDisclosureViewModel;
import app.vendor.disclosure.VendorNameComparator;

import app.events.EventBus;

import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.vendors.VendorLegalType;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class VendorDetailViewModel extends BaseDisclosureViewModel {
    public final Lazy<String> externalLinkDescription;
    public final Lazy<String> privacyPolicyLinkText;
    public final ConsentConfigLoader configRepository;
    public final LocalizedTextManager languagesHelper;
    public final UserChoicesInfoProvider userChoicesInfoProvider;
    public final VendorRepository vendorRepository;
    public int pageCount;
    /**
     * Kept equal to the disclosure pager's selected index, moving by one with each page turn.
     */
    public int pageIndex;
    public boolean isExpanded;

    /**
     * A consent (consentChanged) or legitimate-interest (legitimateInterestChanged) state the vendor pages set for
     * the selected vendor (0 disabled, 2 enabled); the vendors list follows it.
     */
    public final MutableLiveData<Integer> consentChanged = new MutableLiveData<>();
    public final MutableLiveData<Integer> legitimateInterestChanged = new MutableLiveData<>();

    /**
     * The selected vendor's legitimate-interest state: 2 enabled, 0 objected to.
     */
    public final MutableLiveData<Integer> legIntState = new MutableLiveData<>();

    /**
     * Set while every vendor is being changed at once, so observers don't apply each change again.
     */
    public boolean isUpdating;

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
        this.externalLinkDescription = LazyKt.lazy(() -> languagesHelper.translate("external_link_description", TextCase.DEFAULT, MapsKt.mapOf(TuplesKt.to("{url}", "https://iabtcf.com"))));
        // Computed once, on first access, from the vendor selected at that moment; later calls
        // return that same text. No selection or no URL gives "".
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

    public final String getPartnersTitle() {
        return languagesHelper.getResourceText("our_partners_title", TextCase.DEFAULT, null, configRepository.getAppConfig().getLanguages().getDefaultLanguage());
    }

    @NonNull
    public final String buildLegalText(@NonNull List<? extends DataProcessing> selectedVendorDataProcessing) {
        StringBuilder sb = new StringBuilder();
        // Sorts the caller's list in place, so it must be modifiable, and the caller sees the new
        // order. Two items give "\nNAME A\n\ndesc A\n\nNAME B\n\ndesc B\n".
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

    /**
     * The vendors the app works with, by name.
     */
    public final List<Vendor> currentVendors() {
        // The copy keeps the repository's collection in its own order while the sorted list is
        // returned.
        List<Vendor> vendors = new ArrayList<>(vendorRepository.requiredVendors);
        Collections.sort(vendors, VendorNameComparator.INSTANCE);
        return vendors;
    }

    /**
     * Picks the vendor the vendor pages show, with its legitimate-interest state.
     */
    public final void selectVendor(Vendor vendor) {
        selectedVendor.setValue(vendor);
        // A vendor in the disabled legitimate-interest set gives 0. Any other vendor gives 2,
        // including one in neither set.
        legIntState.setValue(userChoicesInfoProvider.getDisabledLegIntVendors().contains(vendor) ? 0 : 2);
    }

    public final boolean canChangeConsent(Vendor vendor) {
        return vendorRepository.getRequiredVendorsConsent().contains(vendor);
    }

    public final boolean canChangeLegitimateInterest(Vendor vendor) {
        // Both conditions must hold: legitimate interest is enabled in the config, and the vendor
        // is a required leg-int vendor.
        return configRepository.isLegIntEnabled() && vendorRepository.getRequiredVendorsLegInt().contains(vendor);
    }

    public final boolean isAllConsentEnabled() {
        // Also true when no vendor needs consent, because containsAll of an empty collection is
        // true.
        return userChoicesInfoProvider.getEnabledVendors().containsAll(vendorRepository.getRequiredVendorsConsent());
    }

    /**
     * Sets the vendor's consent choice (2 enabled, 0 disabled) without storing it.
     */
    public final void setConsentState(Vendor vendor, int state) {
        moveVendor(vendor, state, userChoicesInfoProvider.getEnabledVendors(), userChoicesInfoProvider.getDisabledVendors());
    }

    /**
     * Sets the vendor's legitimate-interest choice (2 enabled, 0 objected to) without storing it.
     */
    public final void setLegitimateInterestState(Vendor vendor, int state) {
        moveVendor(vendor, state, userChoicesInfoProvider.getEnabledLegIntVendors(), userChoicesInfoProvider.getDisabledLegIntVendors());
    }

    /**
     * Puts the vendor in enabled (state 2) or disabled (state 0), out of the other set; other states change nothing.
     */
    private static void moveVendor(Vendor vendor, int state, Set<Vendor> enabled, Set<Vendor> disabled) {
        // Removing from one set before adding to the other leaves the vendor in only the chosen
        // set. For example, state 2 on a vendor in disabled moves it to enabled, while state 1
        // leaves both sets as they were.
        if (state == 2) {
            disabled.remove(vendor);
            enabled.add(vendor);
        } else if (state == 0) {
            enabled.remove(vendor);
            disabled.add(vendor);
        }
    }

    /**
     * The user set a vendor's consent in the vendors list: it is stored.
     */
    public final void setVendorConsent(Vendor vendor, int state) {
        setConsentState(vendor, state);
        commitChanges();
    }

    public final void setAllConsent(int state) {
        // isUpdating is true only while the loop runs. The single commit comes after it is
        // cleared, covering every vendor at once.
        isUpdating = true;
        for (Vendor vendor : vendorRepository.getRequiredVendorsConsent()) {
            setConsentState(vendor, state);
        }
        isUpdating = false;
        commitChanges();
    }

    public final void setAllLegitimateInterest(int state) {
        // Does nothing, not even a commit, when legitimate interest is disabled in the config.
        if (!configRepository.isLegIntEnabled()) return;
        isUpdating = true;
        for (Vendor vendor : vendorRepository.getRequiredVendorsLegInt()) {
            setLegitimateInterestState(vendor, state);
        }
        isUpdating = false;
        commitChanges();
    }

    /**
     * Sets the selected vendor's legitimate-interest choice; commitChanges stores it.
     */
    public final void setLegIntState(int state) {
        // With no selected vendor the sets are untouched, but both LiveData values below still
        // receive the state.
        Vendor vendor = selectedVendor.getValue();
        if (vendor != null) {
            setLegitimateInterestState(vendor, state);
        }
        legIntState.setValue(state);
        legitimateInterestChanged.setValue(state);
    }

    /**
     * Stores the vendors' choices in the consent token.
     */
    public final void commitChanges() {
        ConsentStateManager consentRepository = ServiceLocator.getComponent().consentRepositoryProvider.get();
        // All four vendor sets are sent together, so a commit stores every pending vendor change,
        // not only the latest one.
        consentRepository.updateConsent(null, null, null, null,
                userChoicesInfoProvider.getEnabledVendors(), userChoicesInfoProvider.getDisabledVendors(),
                userChoicesInfoProvider.getEnabledLegIntVendors(), userChoicesInfoProvider.getDisabledLegIntVendors(),
                true, "click", getApiEventsRepository(), getEventsRepository());
    }

    public final String getPurposesTitle() {
        return languagesHelper.translate("purposes_based_on_consent", TextCase.DEFAULT, null);
    }

    public final String getOtherPurposesTitle() {
        return languagesHelper.translate("purposes_based_on_legitimate_interest", TextCase.DEFAULT, null);
    }

    public final String getDataProcessingTitle() {
        return languagesHelper.translate("additional_data_processing", TextCase.DEFAULT, null);
    }

    public final String getVendorPurposesTitle() {
        return languagesHelper.translate("required_purposes", TextCase.DEFAULT, null);
    }

    /**
     * The vendor's purposes based on consent.
     */
    public final List<Purpose> getPurposes(Vendor vendor) {
        // The new list lets callers sort or change it without touching what purposesFor returned.
        return new ArrayList<>(vendorRepository.purposesFor(vendor.getPurposeIds()));
    }

    /**
     * The vendor's purposes based on legitimate interest.
     */
    public final List<Purpose> getOtherPurposes(Vendor vendor) {
        return new ArrayList<>(vendorRepository.purposesFor(vendor.getLegIntPurposeIds()));
    }

    /**
     * The translated names of purposes or data processing, joined with ", ".
     */
    public final String joinNames(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            // Any item that is not a Purpose is cast to DataProcessing, so other types throw
            // ClassCastException. Two purposes give "Name A, Name B"; an empty list gives "".
            String name = item instanceof Purpose ? ((Purpose) item).getName() : ((DataProcessing) item).getName();
            names.add(languagesHelper.getResourceText(name, TextCase.DEFAULT, null, null));
        }
        return String.join(", ", names);
    }

    /**
     * The selected vendor's name, "" when none.
     */
    public final String getName() {
        Vendor vendor = selectedVendor.getValue();
        // Covers both a missing selection and a vendor with a null name.
        return vendor == null || vendor.getName() == null ? "" : vendor.getName();
    }

    public final String vendorName(Vendor vendor) {
        // No null check here, so the vendor must not be null.
        return vendor.getName();
    }

    /**
     * Title of the page of a vendor's required purposes.
     */
    public final String description() {
        return getVendorPurposesTitle();
    }

    /**
     * Title of the page of a vendor's legitimate interest.
     */
    public final String getVendorTitle() {
        return languagesHelper.translate("legitimate_interest", TextCase.DEFAULT, null);
    }

    /**
     * Case numbers of VendorListAdapter's switches by legal type: purposes, other purposes, data processing,
     * vendor purposes.
     */
    public static final class a {
        /**
         * The array is sized by the enum's value count. Any ordinal not set below stays 0.
         */
        public static final int[] $SwitchMap$io$didomi$sdk$vendors$VendorLegalType = new int[VendorLegalType.values().length];

        static {
            $SwitchMap$io$didomi$sdk$vendors$VendorLegalType[VendorLegalType.CONSENT.ordinal()] = 1;
            $SwitchMap$io$didomi$sdk$vendors$VendorLegalType[VendorLegalType.LEGINT.ordinal()] = 2;
            $SwitchMap$io$didomi$sdk$vendors$VendorLegalType[VendorLegalType.ADDITIONAL.ordinal()] = 3;
            $SwitchMap$io$didomi$sdk$vendors$VendorLegalType[VendorLegalType.REQUIRED.ordinal()] = 4;
        }
    }
}
