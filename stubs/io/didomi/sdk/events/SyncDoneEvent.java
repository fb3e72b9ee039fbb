// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.SyncDoneEvent (the SDK is not served).
package io.didomi.sdk.events;

public class SyncDoneEvent extends Event {
    private final String organizationUserId;

    public SyncDoneEvent(String organizationUserId) {
        this.organizationUserId = organizationUserId;
    }
}
