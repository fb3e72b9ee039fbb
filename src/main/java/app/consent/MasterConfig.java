package app.consent;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.SpecialFeature;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The master configuration bundled as an asset (didomi_master_config.json): the purposes, Didomi vendors, special
 * features and languages the consent layer knows, in its TCF v1 (SdkConfiguration) or v2 (SdkConfigurationTcfV2)
 * form.
 */
public interface MasterConfig {

    List<Purpose> getPurposes();

    List<Vendor> getVendors();

    List<SpecialFeature> getSpecialFeatures();

    SdkLanguage getLanguages();

    List<String> getGdprCountryCodes();

    Map<String, String> getLabels();

    Map<String, String> getTranslations();

    /**
     * The languages the consent texts exist in: the default one, the supported ones, and for a language the
     * region preferred for it (for example "fr" → "CA").
     */
    final class SdkLanguage {
        @SerializedName("default")
        private final String defaultLanguage;
        @SerializedName("supported")
        private final Set<String> supportedLanguages;
        @SerializedName("localizedNames")
        private final Map<String, String> localizedNames;

        public SdkLanguage() {
            this(null, null, null, 7);
        }

        /**
         * Bits of mask: 1 defaultLanguage ("en"), 2 supportedLanguages (empty), 4 localizedNames (empty).
         */
        public SdkLanguage(String defaultLanguage, Set<String> supportedLanguages, Map<String, String> localizedNames, int mask) {
            this.defaultLanguage = (mask & 1) != 0 ? "en" : defaultLanguage;
            this.supportedLanguages = (mask & 2) != 0 ? Collections.<String>emptySet() : supportedLanguages;
            this.localizedNames = (mask & 4) != 0 ? Collections.<String, String>emptyMap() : localizedNames;
        }

        public String getDefaultLanguage() {
            return defaultLanguage;
        }

        public Set<String> getSupportedLanguages() {
            return supportedLanguages;
        }

        public Map<String, String> getLocalizedNames() {
            return localizedNames;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SdkLanguage)) {
                return false;
            }
            SdkLanguage other = (SdkLanguage) obj;
            return Objects.equals(defaultLanguage, other.defaultLanguage) && Objects.equals(supportedLanguages, other.supportedLanguages) && Objects.equals(localizedNames, other.localizedNames);
        }

        @Override
        public int hashCode() {
            return Objects.hash(defaultLanguage, supportedLanguages, localizedNames);
        }

        @Override
        public String toString() {
            return "SdkLanguage(defaultLanguage=" + defaultLanguage + ", supportedLanguages=" + supportedLanguages + ", localizedNames=" + localizedNames + ")";
        }
    }
}
