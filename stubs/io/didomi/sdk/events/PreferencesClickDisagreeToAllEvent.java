// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickDisagreeToAllEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickDisagreeToAllEvent extends Event {
}
