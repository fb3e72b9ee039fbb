// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.NoticeClickPrivacyPolicyEvent (the SDK is not served).
package io.didomi.sdk.events;

public class NoticeClickPrivacyPolicyEvent extends Event {
}
