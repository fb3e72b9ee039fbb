// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickVendorSaveChoicesEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickVendorSaveChoicesEvent extends Event {
}
