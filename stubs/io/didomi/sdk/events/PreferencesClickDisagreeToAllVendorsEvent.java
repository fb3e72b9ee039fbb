// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickDisagreeToAllVendorsEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickDisagreeToAllVendorsEvent extends Event {
}
