// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickCategoryDisagreeEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickCategoryDisagreeEvent extends Event {
    private final String categoryId;

    public PreferencesClickCategoryDisagreeEvent(String categoryId) {
        this.categoryId = categoryId;
    }
}
