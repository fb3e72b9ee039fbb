// Stand-in for the Didomi consent SDK's io.didomi.sdk.vendors.VendorLegalType (the SDK is not served): the legal
// bases a vendor page shows, consent purposes, legitimate-interest purposes, additional data processing and the
// purposes a vendor requires.
package io.didomi.sdk.vendors;

public enum VendorLegalType {
    CONSENT,
    LEGINT,
    ADDITIONAL,
    REQUIRED
}
