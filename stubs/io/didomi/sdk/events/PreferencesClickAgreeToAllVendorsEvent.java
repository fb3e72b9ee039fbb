// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickAgreeToAllVendorsEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickAgreeToAllVendorsEvent extends Event {
}
