/*
 * Wraps the bitmap from a Volley image request in a BitmapDrawable and passes it to the consumer,
 * so the consumer receives a drawable instead of a raw bitmap.
 */
package app.radar;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.util.Consumer;

import com.android.volley.Response;
import com.bridemex.radarbot.MainActivity;

/** A loaded image reaches the consumer as a drawable. */
public final class ImageSuccessListener implements Response.Listener<Bitmap> {
    public final MainActivity activity;
    public final Consumer consumer;

    public ImageSuccessListener(MainActivity activity, Consumer consumer) {
        this.activity = activity;
        this.consumer = consumer;
    }

    @Override
    public final void onResponse(Bitmap bitmap) {
        // The activity's resources give the drawable the display density it uses for scaling.
        consumer.accept(new BitmapDrawable(activity.getResources(), bitmap));
    }
}
