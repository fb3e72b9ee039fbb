// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.NoticeClickMoreInfoEvent (the SDK is not served).
package io.didomi.sdk.events;

public class NoticeClickMoreInfoEvent extends Event {
}
