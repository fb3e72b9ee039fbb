// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickDisagreeToAllPurposesEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickDisagreeToAllPurposesEvent extends Event {
}
