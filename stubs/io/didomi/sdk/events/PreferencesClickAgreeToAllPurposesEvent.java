// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickAgreeToAllPurposesEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickAgreeToAllPurposesEvent extends Event {
}
