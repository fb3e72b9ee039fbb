// Stand-in for com.google.android.gms.wearable.MessageEvent (play-services-wearable): a message received
// by a WearableListenerService. No member of it is called by the app.
package com.google.android.gms.wearable;

public interface MessageEvent {
}
