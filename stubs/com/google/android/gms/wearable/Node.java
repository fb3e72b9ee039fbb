// Stand-in for com.google.android.gms.wearable.Node (play-services-wearable): a device on the link.
// No member of it is called by the app.
package com.google.android.gms.wearable;

public interface Node {
}
