/*
 * Opens a URL from the main activity with a standard VIEW intent, wrapped as a Runnable so it can
 * run later.
 */
package app.radar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.bridemex.radarbot.MainActivity;

public final class OpenUrlRunnable implements Runnable
{
    public final MainActivity activity;
    public final String url;

    public OpenUrlRunnable(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            // If no installed app handles the URI, ActivityNotFoundException is caught and nothing
            // happens; other exceptions still propagate.
            this.activity.startActivity(new Intent("android.intent.action.VIEW").setData(Uri.parse(this.url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
