// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.HidePreferencesEvent (the SDK is not served).
package io.didomi.sdk.events;

public class HidePreferencesEvent extends Event {
}
