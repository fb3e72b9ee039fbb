// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickPurposeDisagreeEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickPurposeDisagreeEvent extends Event {
    private final String purposeId;

    public PreferencesClickPurposeDisagreeEvent(String purposeId) {
        this.purposeId = purposeId;
    }
}
