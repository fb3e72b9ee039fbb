/*
 * Acts on Bluetooth link broadcasts from paired devices that the user has selected, and only when
 * the "gift_bt_auto_connect" gift is held. On connect, if the tracker is not running, it checks
 * whether location is usable: with Play Services this is an asynchronous settings check, and
 * without them it is a direct test of the GPS provider. Either way the result goes to the shared
 * LocationReadyAction or to a BtConnectHandler. On disconnect, a config flag chooses between
 * exiting the whole app and stopping only the GPS service while the app is in the background.
 */
package com.bridemex.radarbot;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import app.core.util.Logger;
import app.radar.AppConfig;
import app.radar.Settings2;
import app.radar.BtDevice;
import app.radar.ConsumerFailureListener;
import app.radar.LocationReadyAction;
import app.radar.BtConnectHandler;
import app.radar.PrefsHelper;
import app.radar.RunnableSuccessListener;

import java.util.concurrent.Executor;

public class BTReceiver extends BroadcastReceiver
{
    public static final int NONE = 0;

    @Override
    public void onReceive( final Context appContext, Intent intent )
    {
        // Every broadcast is ignored until the gift is held, before the action or the device is
        // even looked at.
        if( !PrefsHelper.instance.hasGift(appContext, "gift_bt_auto_connect") )
            return;

        String action = intent.getAction();
        if( action == null )
            return;

        BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        Logger.debug( "BTR", String.format("%s: %s (%s)", action, dev.getName(), dev.getAddress()));

        // We are interested only when device is paired
        if( dev.getBondState() != BluetoothDevice.BOND_BONDED )
            return;

        // Is this one of the selected devices?
        if( !Settings2.getBluetoothDevices().contains(new BtDevice(dev.getName(), dev.getAddress())) )
            return;

        if( action.equals(BluetoothDevice.ACTION_ACL_CONNECTED) )
        {
            // A connect while the tracker already runs does nothing, so repeated connects cannot
            // start it twice.
            if( !RadarApp.instance.isTrackerStarted() )
            {
                LocationReadyAction onLocationReady = LocationReadyAction.INSTANCE;
                // The handler gets this receiver and the broadcast's own context, while the
                // location checks below use the application context.
                BtConnectHandler onLocationUnavailable = new BtConnectHandler( this, appContext );
                Context context = RadarApp.getAppContext();

                if( AppConfig.Companion.isPlayServicesAvailable(context) )
                {
                    // Interval, fastest interval and smallest displacement all come from AppConfig
                    // keys, and the priority is fixed at high accuracy. The settings check tells
                    // whether the device's current location settings can satisfy this request.
                    LocationRequest request = new LocationRequest();
                    request.setInterval( AppConfig.getInstance().getLong("time_bw_updates") );
                    request.setFastestInterval( AppConfig.getInstance().getLong("min_time_bw_updates") );
                    request.setSmallestDisplacement( (float) AppConfig.getInstance().getDouble("min_distance_change_for_updates") );
                    request.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );

                    LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                            .addLocationRequest( request )
                            .build();

                    Task<LocationSettingsResponse> task = LocationServices.getSettingsClient( context ).checkLocationSettings( settingsRequest );
                    // Both listeners run on the main thread, so the ready action and the handler
                    // are always called there.
                    Executor executor = TaskExecutors.MAIN_THREAD;
                    task.addOnSuccessListener( executor, new RunnableSuccessListener( onLocationReady ) );
                    task.addOnFailureListener( executor, new ConsumerFailureListener( onLocationUnavailable ) );
                }
                else
                {
                    LocationManager locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
                    if( locationManager != null && locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
                        onLocationReady.run();
                    else
                        onLocationUnavailable.accept( null );
                }
            }
        }
        else if( action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) )
        {
            // A full exit takes precedence, and the GPS service is stopped only when the app is in
            // the background, so a foreground app keeps tracking after disconnect.
            if( AppConfig.getInstance().getBoolean("shutdown_app_on_disconnect_bt") )
            {
                Logger.debug("BTR", "Exit app");
                RadarApp.instance.exitApp( false );
            }
            else if( RadarApp.inBackground )
            {
                Logger.debug("BTR", "Stop service");
                RadarApp.instance.stopGpsService();
            }
        }
    }
}
