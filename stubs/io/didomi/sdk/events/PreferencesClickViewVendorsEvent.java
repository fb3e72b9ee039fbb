// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickViewVendorsEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickViewVendorsEvent extends Event {
}
