// Stand-in for com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay
// (firebase-inappmessaging): the display component the app installs.
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.InAppMessage;

public interface FirebaseInAppMessagingDisplay {
    void displayMessage(InAppMessage inAppMessage, FirebaseInAppMessagingDisplayCallbacks callbacks);
}
