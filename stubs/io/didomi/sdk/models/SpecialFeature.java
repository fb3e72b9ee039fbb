// Stand-in for the Didomi consent SDK's io.didomi.sdk.models.SpecialFeature (the SDK is not served): an entry read with Gson
// from the IAB vendor list or the master configuration, with the same fields as a Feature.
package io.didomi.sdk.models;

public class SpecialFeature extends Feature {
}
