package app.shared.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

/**
 * Small view and resource helpers.
 */
public class CommonUtils {

    /**
     * The component that owns view: its fragment, else the activity (or other lifecycle owner)
     * found in its context chain. Null when there is none, as for a view in an overlay window.
     */
    public static LifecycleOwner getLifecycleOwner(View view) {
        try {
            return FragmentManager.findFragment(view);
        } catch (IllegalStateException e) {
            // Not inside a fragment
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof LifecycleOwner) {
                return (LifecycleOwner) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * An android.resource:// uri for a resource of this app, as MediaPlayer.setDataSource takes.
     */
    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }
}
