// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.PreferencesClickCategoryAgreeEvent (the SDK is not served).
package io.didomi.sdk.events;

public class PreferencesClickCategoryAgreeEvent extends Event {
    private final String categoryId;

    public PreferencesClickCategoryAgreeEvent(String categoryId) {
        this.categoryId = categoryId;
    }
}
