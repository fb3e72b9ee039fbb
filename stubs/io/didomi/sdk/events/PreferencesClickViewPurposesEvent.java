// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickViewPurposesEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickViewPurposesEvent extends Event {
}
