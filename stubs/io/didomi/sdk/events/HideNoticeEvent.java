// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.HideNoticeEvent (the SDK is not served).
package io.didomi.sdk.events;

public class HideNoticeEvent extends Event {
}
