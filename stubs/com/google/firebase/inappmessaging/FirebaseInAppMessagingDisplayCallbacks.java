// Stand-in for com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks
// (firebase-inappmessaging): the callbacks handed to a display component with a message.
package com.google.firebase.inappmessaging;

public interface FirebaseInAppMessagingDisplayCallbacks {
}
