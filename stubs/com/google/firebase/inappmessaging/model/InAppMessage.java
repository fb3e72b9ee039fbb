// Stand-in for com.google.firebase.inappmessaging.model.InAppMessage (firebase-inappmessaging):
// a campaign message handed to the display component.
package com.google.firebase.inappmessaging.model;

public abstract class InAppMessage {
}
