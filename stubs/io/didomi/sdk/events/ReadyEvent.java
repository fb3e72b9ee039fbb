// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.ReadyEvent (the SDK is not served).
package io.didomi.sdk.events;

public class ReadyEvent extends Event {
}
