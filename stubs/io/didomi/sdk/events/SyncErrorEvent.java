// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.SyncErrorEvent (the SDK is not served).
package io.didomi.sdk.events;

public class SyncErrorEvent extends Event {
    private final String error;

    public SyncErrorEvent(String error) {
        this.error = error;
    }
}
