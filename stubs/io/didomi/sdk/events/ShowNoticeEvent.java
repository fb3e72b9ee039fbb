// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.ShowNoticeEvent (the SDK is not served).
package io.didomi.sdk.events;

public class ShowNoticeEvent extends Event {
}
