// Stand-in for the Didomi consent SDK's io.didomi.sdk.events.Event (the SDK is not served): base of the SDK events.
package io.didomi.sdk.events;

public abstract class Event {
}
