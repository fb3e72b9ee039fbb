/*
 * Reacts to a Bluetooth event handed over from BTReceiver, ignoring the item it receives. On
 * Android 10 and later without overlay permission, it only starts the GPS service through
 * RadarApp. In every other case it brings the app's launcher activity to the front.
 */
package app.radar;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.util.Consumer;

import com.bridemex.radarbot.BTReceiver;
import com.bridemex.radarbot.MainActivity;
import com.bridemex.radarbot.RadarApp;
import app.core.util.AppHelpers;

public final class BtConnectHandler implements Consumer {
    public final BTReceiver receiver;
    public final Context context;

    public BtConnectHandler(BTReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public final void accept(Object item) {
        Context context = this.context;
        // Without overlay permission the app can't be brought to front, so only the service is started
        if (Build.VERSION.SDK_INT >= 29 && !Settings.canDrawOverlays(context)) {
            AppHelpers.debug("BTR", "Start service");
            RadarApp.instance.startGpsService();
        } else {
            AppHelpers.debug("BTR", "Open app");
            // NEW_TASK is needed because the start may come from a context that is not an
            // activity; RESET_TASK_IF_NEEDED brings an existing task forward instead of stacking a
            // new copy.
            Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage("com.bridemex.radars_uk_free");
            if (launchIntent != null) {
                launchIntent.setPackage(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            } else {
                // With no launch intent from the package manager, MainActivity is started
                // directly, without the task flags set in the other branch.
                launchIntent = new Intent(context, MainActivity.class);
            }
            context.startActivity(launchIntent);
        }
    }
}
