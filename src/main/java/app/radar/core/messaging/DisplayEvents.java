/*
 * Acts as the in-app messaging display component. For each message handed over, it only logs an
 * inapp_message_display event against the application; it never renders the message or uses the
 * display callbacks.
 */
package app.radar.core.messaging;

import android.app.Application;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.model.InAppMessage;

import app.radar.AppConfig;

/**
 * The in-app messaging display component: records each message the campaign service hands over.
 */
public class DisplayEvents implements FirebaseInAppMessagingDisplay {
    public final Application application;

    public DisplayEvents(Application application) {
        this.application = application;
    }

    @Override
    public void displayMessage(InAppMessage inAppMessage, FirebaseInAppMessagingDisplayCallbacks callbacks) {
        AppConfig.Events.logEvent(application, "inapp_message_display");
    }
}
