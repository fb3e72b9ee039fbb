// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickAgreeToAllEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickAgreeToAllEvent extends Event {
}
