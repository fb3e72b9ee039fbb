// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.NoticeClickDisagreeEvent (the SDK is not served).
package io.didomi.sdk.events;

public class NoticeClickDisagreeEvent extends Event {
}
