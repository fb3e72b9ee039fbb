// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.ShowPreferencesEvent (the SDK is not served).
package io.didomi.sdk.events;

public class ShowPreferencesEvent extends Event {
}
