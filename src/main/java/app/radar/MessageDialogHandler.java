/*
 * Acts on a DeepLink for MainActivity. Without the "showdialog" flag it just opens the link's
 * "url" parameter. With the flag it builds an icon dialog from the title, text and button
 * parameters, and opening that same url is the dialog's action.
 */
package app.radar;

import android.graphics.Bitmap;

import com.bridemex.radarbot.MainActivity;
import com.bridemex.radarbot.RadarApp;

import app.deeplink.DeepLink;

import java.util.Objects;

public final class MessageDialogHandler implements androidx.core.util.Consumer {
    public final MainActivity activity;

    public MessageDialogHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void accept(Object obj) {
        MainActivity mainActivity = this.activity;
        DeepLink deepLink = (DeepLink) obj;
        MainActivity currentActivity = MainActivity.instance;
        Objects.requireNonNull(mainActivity);
        OpenUrlRunnable openUrl = new OpenUrlRunnable(mainActivity, deepLink.getParam("url", ""));
        if (deepLink.isFlagSet("showdialog")) {
            String title = deepLink.getParam("title", "");
            String text = deepLink.getParam("text", "");
            String button = deepLink.getParam("button", "");
            String imageUrl = deepLink.getParam("image_url", null);
            IconDialogConsumer iconDialogConsumer = new IconDialogConsumer(mainActivity, title, text, button, openUrl);
            // With image_url set, the dialog waits for the bitmap. Success goes through
            // ImageSuccessListener and failure through ErrorForwarder, and both end at
            // iconDialogConsumer; 0, 0 as the sizes asks Volley for the image at full size.
            if (imageUrl != null) {
                RadarApp.instance.getLocationManager().add(new com.android.volley.toolbox.ImageRequest(imageUrl, new ImageSuccessListener(mainActivity, iconDialogConsumer), 0, 0, null, Bitmap.Config.ARGB_8888, new ErrorForwarder(iconDialogConsumer)));
            } else {
                // Without an image, the dialog consumer gets null straight away.
                iconDialogConsumer.accept(null);
            }
        } else {
            openUrl.run();
        }
    }
}
