/*
 * Wraps the system connectivity service: isConnected asks for the active network on each call, and
 * a default-network callback registered in the constructor passes each onAvailable to every
 * listener added.
 */
package app.consent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers whether the device is online and tells its listeners when a network becomes available.
 */
public class ConnectivityHelper {
    /**
     * Copy-on-write, so a listener added or removed while onAvailable loops does not break the
     * loop.
     */
    public final List<ApiEventsCallback> listeners = new CopyOnWriteArrayList<>();
    private final ConnectivityManager connectivityManager;

    public ConnectivityHelper(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If registration throws, the error is only logged; isConnected still works, but listeners
        // are never called.
        try {
            connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    for (ApiEventsCallback listener : listeners) {
                        listener.onConnectionAvailable();
                    }
                }
            });
        } catch (Exception e) {
            io.didomi.sdk.Log.e("Unable to listen to connectivity changes", e);
        }
    }

    @SuppressWarnings("deprecation")
    public boolean isConnected() {
        // Having no manager and having no active network both read as offline.
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void addListener(ApiEventsCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(ApiEventsCallback listener) {
        listeners.remove(listener);
    }
}
