/*
 * Routes an activity's launch deep link to a stack of activities. The constructor wraps the
 * activity's intent in a DeepLink, and handle looks up its normalized path in ROUTES and lets the
 * Destination found start its activities. A Destination starts one intent per listed class in one
 * call; the first intent clears the task back to it and the last one carries the link's Uri. The
 * register and gopro routes launch only when no account is current or the pro offer is enabled,
 * and report false otherwise.
 */
package app.deeplink;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.bridemex.radarbot.MainActivity;
import com.bridemex.radarbot.GoProActivity;
import com.bridemex.radarbot.user.LoginActivity;

import app.core.util.Logger;
import app.radar.AppUtils;
import app.radar.DebugFlags;
import app.login.Account;

import java.util.ArrayList;
import java.util.HashMap;

/*
    Manage deep links
 */
public class DeepLinkHandler {

    static public final String TAG = "b";

    /**
     * Keys are compared with the whole normalized path, so a link with extra segments, such as
     * "rateus/x", finds no destination.
     */
    static public final HashMap<String, Destination> ROUTES  = new HashMap<String, Destination>();
    static {
        ROUTES.put("confirmregister", new Destination("confirmregister", MainActivity.class, LoginActivity.class) );
        ROUTES.put("register", new Destination("register", MainActivity.class, LoginActivity.class) {
            @Override
            public boolean launch(DeepLinkHandler handler) {
                boolean success = false;
                if ( Account.getCurrent() == null) {
                    super.launch(handler);
                    success = true;
                }
                return success;
            }
        });
        ROUTES.put("gopro", new Destination("gopro", MainActivity.class, GoProActivity.class) {
            @Override
            public boolean launch(DeepLinkHandler handler) {
                boolean success = false;
                if ( AppUtils.goPro.isEnabled() ) {
                    super.launch(handler);
                    success = true;
                }
                return success;
            }
        });
        ROUTES.put("updatedatabase", new Destination("updatedatabase", MainActivity.class));
        ROUTES.put("seeradar", new Destination("seeradar", MainActivity.class));
        ROUTES.put("seecam", new Destination("seecam", MainActivity.class));
        ROUTES.put("rateus", new Destination("rateus", MainActivity.class));
        ROUTES.put("magazine", new Destination("magazine", MainActivity.class));
        ROUTES.put("shareapp", new Destination("shareapp", MainActivity.class));
        ROUTES.put("openurl", new Destination("openurl", MainActivity.class));
    }

    public final Activity activity;
    public       DeepLink  deepLink;

    public DeepLinkHandler(Activity activity) {
        this.activity = activity;
        this.deepLink = new DeepLink(activity.getIntent());
        if (DebugFlags.enabled) { logDeepLink(); }
    }

    public final void logDeepLink() {
        if (DebugFlags.enabled) {
            Logger.debug(TAG, activity.getClass().getSimpleName() + ": " + deepLink);
        }
    }

    public boolean handle() {

        boolean attended = false;

        // An unknown path leaves attended false and starts nothing.
        Destination destination = ROUTES.get(deepLink.getNormalizedPath());
        if (destination != null) {
            attended = destination.launch(this);
        }

        return attended;
    }

    public static class Destination {
        public final Class<?>[] activities;
        public final String name;

        public Destination(String name, Class<?>... activities) {
            this.name = name;
            this.activities = activities;
        }

        public boolean launch(DeepLinkHandler handler) {
            if (activities != null) {
                ArrayList<Intent> intents = new ArrayList<Intent>();
                for (int i = 0; i < activities.length; i++) {
                    Class<?> AC = activities[i];
                    Intent intent = new Intent(handler.activity, AC);
                    // Only the first intent clears activities above it and resets the task if
                    // needed. For gopro, MainActivity gets those flags and GoProActivity gets only
                    // no-animation.
                    int flags = i == 0
                            ? Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NO_ANIMATION
                            : Intent.FLAG_ACTIVITY_NO_ANIMATION;
                    // Only the top activity receives the Uri; with a single class, one intent gets
                    // both the clearing flags and the Uri.
                    if ( i == (activities.length - 1)) {
                        intent.setData(handler.deepLink.uri);
                    }
                    intent.setFlags(flags);
                    intents.add(intent);
                }
                Intent[] intents_array = new Intent[intents.size()];
                // The intents are started together, so they form a back stack with the last one on
                // top.
                ContextCompat.startActivities(handler.activity, intents.toArray(intents_array), null);
            }
            // The base launch reports success even when activities is null.
            return true;
        }
    }

}
