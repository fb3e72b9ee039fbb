// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickPurposeAgreeEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickPurposeAgreeEvent extends Event {
    private final String purposeId;

    public PreferencesClickPurposeAgreeEvent(String purposeId) {
        this.purposeId = purposeId;
    }
}
