// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.NoticeClickViewVendorsEvent (the SDK is not served).
package io.didomi.sdk.events;

public class NoticeClickViewVendorsEvent extends Event {
}
