package app.consent;

/**
 * Connectivity listener registered with ConnectivityHelper: told when the device is back online.
 */
public interface ApiEventsCallback {

    void onConnectionAvailable();
}
