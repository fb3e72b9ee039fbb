// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.NoticeClickAgreeEvent (the SDK is not served).
package io.didomi.sdk.events;

public class NoticeClickAgreeEvent extends Event {
}
