/*
 * Writes the Google additional-consent string into shared preferences, picking the positive or
 * negative text from the app's Google configuration according to the user's consent status for the
 * vendor with id "google".
 */
package app.consent;

import android.content.SharedPreferences;

import io.didomi.sdk.ConsentStatus;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.AdditionalConsent;
import io.didomi.sdk.models.GoogleConfig;

import java.util.Map;

public final class GoogleConsentWriter {

    public final VendorRepository vendorRepository;

    public final GoogleConfig googleConfig;

    public GoogleConsentWriter(ConsentConfigLoader consentConfigLoader, VendorRepository vendorRepository) {
        this.vendorRepository = vendorRepository;
        // The Google config is read once here, so the app config must already be loaded when this
        // constructor runs.
        this.googleConfig = consentConfigLoader.getAppConfig().getApp().getVendors().getGoogle();
    }

    /**
     * Writes the Google additional consent string when Google is a required IAB vendor.
     */
    public final void storeAdditionalConsent(SharedPreferences sharedPreferences, ConsentStateManager consentRepository) {
        Map<String, Vendor> vendors = this.vendorRepository.vendors;
        String str = null;
        Vendor vendor;
        if (vendors == null) {
            vendor = null;
        } else {
            vendor = ConsentHelpersKt.vendorById(vendors, "google");
        }
        if (vendor == null || !vendor.isIABVendor() || !this.vendorRepository.requiredVendors.contains(vendor)) {
            return;
        }
        GoogleConfig config = this.googleConfig;
        if (config != null) {
            AdditionalConsent additionalConsent = config.getAdditionalConsent();
            if (additionalConsent != null) {
                // Only an ENABLE status selects the positive string; any other status selects the
                // negative one.
                if (consentRepository.getVendorConsentStatus("google") == ConsentStatus.ENABLE) {
                    str = additionalConsent.getPositive();
                } else {
                    str = additionalConsent.getNegative();
                }
            }
        }
        // If the config, its additional-consent block or the chosen string is null, nothing is
        // written and any value stored earlier stays in place.
        if (str == null) {
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk asynchronously,
        // without reporting failure.
        sharedPreferences.edit().putString("IABTCF_AddtlConsent", str).apply();
    }
}
