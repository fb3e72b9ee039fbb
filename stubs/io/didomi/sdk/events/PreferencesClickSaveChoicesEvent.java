// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickSaveChoicesEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickSaveChoicesEvent extends Event {
}
