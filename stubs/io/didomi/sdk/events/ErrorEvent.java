// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.ErrorEvent (the SDK is not served).
package io.didomi.sdk.events;

public class ErrorEvent extends Event {
}
