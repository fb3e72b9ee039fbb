// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickResetAllPurposesEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickResetAllPurposesEvent extends Event {
}
