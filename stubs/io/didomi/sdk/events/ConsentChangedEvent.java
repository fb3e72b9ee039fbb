// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.ConsentChangedEvent (the SDK is not served).
package io.didomi.sdk.events;

public class ConsentChangedEvent extends Event {
}
