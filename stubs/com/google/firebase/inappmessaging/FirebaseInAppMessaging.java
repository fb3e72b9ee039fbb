// Stand-in for com.google.firebase.inappmessaging.FirebaseInAppMessaging (firebase-inappmessaging),
// which needs Google Play services and the network. There are no campaigns, so a trigger never
// shows a message.
package com.google.firebase.inappmessaging;

import android.util.Log;

public class FirebaseInAppMessaging {
    private static final String TAG = "FIAM";
    private static final FirebaseInAppMessaging instance = new FirebaseInAppMessaging();

    private FirebaseInAppMessagingDisplay displayComponent;

    private FirebaseInAppMessaging() {
    }

    public static FirebaseInAppMessaging getInstance() {
        return instance;
    }

    public void setMessageDisplayComponent(FirebaseInAppMessagingDisplay messageDisplay) {
        this.displayComponent = messageDisplay;
    }

    public void triggerEvent(String eventName) {
        Log.d(TAG, "Programmatically trigger: " + eventName);
    }
}
