// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickVendorAgreeEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickVendorAgreeEvent extends Event {
}
