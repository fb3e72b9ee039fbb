// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickVendorDisagreeEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickVendorDisagreeEvent extends Event {
}
