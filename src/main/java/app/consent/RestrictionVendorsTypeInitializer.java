/*
 * Works out a restriction's vendor type when it is first needed. The raw type string is lowercased
 * and matched against each enum constant's value, and UNKNOWN is returned when no constant
 * matches.
 */
package app.consent;

import app.consent.ConfigurationData.AppInfo.Vendors.IabVendors.PublisherRestriction.RestrictionVendors;
import app.consent.ConfigurationData.AppInfo.Vendors.IabVendors.PublisherRestriction.RestrictionVendors.RestrictionVendorsType;

import java.util.Locale;

import kotlin.jvm.functions.Function0;

/**
 * The lazy value of RestrictionVendors.typeEnum: the raw "type" of the restriction's vendors ("all", "list"),
 * ignoring case, or UNKNOWN.
 */
public final class RestrictionVendorsTypeInitializer implements Function0<RestrictionVendorsType> {
    private final RestrictionVendors restrictionVendors;

    public RestrictionVendorsTypeInitializer(RestrictionVendors restrictionVendors) {
        this.restrictionVendors = restrictionVendors;
    }

    @Override
    public RestrictionVendorsType invoke() {
        String type = RestrictionVendors.getTypeAsString(restrictionVendors);
        for (RestrictionVendorsType value : RestrictionVendorsType.values()) {
            // Locale.ENGLISH keeps the lowercasing independent of the device locale, so "LIST"
            // always becomes "list". Under a Turkish locale, for example, the "I" would become a
            // dotless i and match nothing.
            if (value.value.equals(type == null ? null : type.toLowerCase(Locale.ENGLISH))) {
                return value;
            }
        }
        return RestrictionVendorsType.UNKNOWN;
    }
}
