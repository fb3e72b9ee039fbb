/*
 * Switches the app skin between white and a chosen night color, either from a fixed setting or
 * from the ambient light sensor. In auto mode the sensor listener only stores the latest reading,
 * and a Timer ticks every second and posts to the main thread. There a reading on the other side
 * of the 8 threshold must persist for 4000 ms before setNightMode runs. setNightMode pushes the
 * color to every live Skinnable held weakly by SkinManager. The single instance is created on the
 * first getInstance call and observes the process lifecycle, so sensing stops on pause and
 * restarts on resume.
 */
package com.bridemex.radarbot;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.radar.Settings2;
import app.radar.AppUtils;
import app.skin.SkinManager;
import app.skin.Skinnable;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class NightModeManager implements LifecycleObserver
{
    public static NightModeManager instance;

    public final Context context = RadarApp.getAppContext();
    public final Handler handler = new Handler( Looper.getMainLooper() );
    public Sensor lightSensor;
    public boolean nightMode = false;
    /**
     * Holds the night color last applied, not a mode index; setNightMode compares it so a color
     * change is reapplied even when the mode stays the same.
     */
    public int lastMode = 0;
    /**
     * Time in milliseconds when a differing reading was first seen; 0 means no switch is pending.
     */
    public long pendingSince = 0;
    /**
     * Starts at Float.MAX_VALUE so that, before any reading arrives, the check sees bright light
     * and keeps day mode.
     */
    public float lightLevel = Float.MAX_VALUE;
    public Timer timer = null;

    public static NightModeManager getInstance()
    {
        if( instance == null )
            instance = new NightModeManager();

        return instance;
    }

    private NightModeManager()
    {
        // The saved mode is applied before the instance registers for lifecycle events, so auto
        // mode is already sensing when the first resume arrives.
        applyMode( Settings2.getInstance().nightModeId );

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void finalize() throws Throwable {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        super.finalize();
    }

    public final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            if( event.sensor.getType() == Sensor.TYPE_LIGHT )
                lightLevel = event.values[0];
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    /**
     * The sensor reference is kept, so onResume can restart sensing; clearing pendingSince makes
     * any half-elapsed debounce start over.
     */
    public final void stopSensing()
    {
        if( lightSensor != null )
        {
            SensorManager sensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorMgr.unregisterListener( sensorListener, lightSensor );

            if( timer != null )
            {
                timer.cancel();
                timer = null;
            }
            pendingSince = 0;
        }
    }

    public final void startSensing()
    {
        if( lightSensor != null )
        {
            SensorManager sensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorMgr.registerListener( sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL );

            // The null check keeps repeated resumes from stacking a second timer.
            if( timer == null )
            {
                timer = new Timer();
                timer.schedule( new TimerTask()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The timer thread only posts, so reading and changing
                                        // nightMode, pendingSince and the skin all happen on the
                                        // main thread.
                                        handler.post (new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // Example: day mode, readings drop to 5 at t=0. The
                                                // first tick sets pendingSince to t0, ticks at 1000
                                                // to 3000 ms wait, and the tick at 4000 ms switches
                                                // to night. A reading back above 8 in between resets
                                                // pendingSince instead.
                                                boolean newNightMode = lightLevel < 8.0f;
                                                if( newNightMode != nightMode )
                                                {
                                                    long now = System.currentTimeMillis();
                                                    if( pendingSince == 0 )
                                                        pendingSince = now;

                                                    if( now - pendingSince >= 4000.0f )
                                                    {
                                                        pendingSince = 0;
                                                        setNightMode( newNightMode );
                                                    }
                                                }
                                                else
                                                    pendingSince = 0;
                                            }
                                        });
                                    }
                                }
                                , 1000
                                , 1000 );
            }
        }
    }

    /**
     * In auto mode the sensor is looked up only once; getDefaultSensor returns null on devices
     * without one, and then startSensing does nothing. newMode keeps the current nightMode, so
     * setNightMode only reapplies if the color changed. Leaving auto drops the sensor so resume
     * will not restart sensing.
     */
    public void applyMode( int mode ) // 0: auto, 2: night, otherwise day
    {
        boolean newMode = nightMode;
        if( mode == 0 ) //Auto
        {
            if( lightSensor == null )
            {
                SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                startSensing();
            }
        }
        else
        {
            if( lightSensor != null )
            {
                stopSensing();
                lightSensor = null;
            }

            newMode = mode == 2;
        }

        setNightMode( newMode );
    }

    public final void setNightMode( boolean nightMode )
    {
        int mode = Settings2.getInstance().nightColor;
        // Color index 0 maps to white, the same as day, so night mode then looks unchanged.
        int nightModeColor = mode == 0? Color.WHITE : AppUtils.nightColorForIndex( mode );

        if( nightMode != this.nightMode || nightModeColor != lastMode)
        {
            int skinColor = nightMode ? nightModeColor : Color.WHITE;
            this.nightMode = nightMode;
            lastMode = nightModeColor;
            SkinManager skinMgr = SkinManager.getInstance();
            skinMgr.skinColor = skinColor;

            // Notify the registered skinnables, dropping the collected ones
            synchronized( skinMgr.lock )
            {
                boolean purge = false;
                // Each live skinnable gets the new color, and any cleared reference only raises
                // the purge flag, because removing entries inside this index loop would skip
                // elements.
                for( int index = 0; index < skinMgr.views.refs.size(); index++ )
                {
                    Skinnable skinnable = skinMgr.views.refs.get( index ).get();
                    if( skinnable != null )
                        skinnable.setSkinColor( skinMgr.skinColor );
                    else
                        purge = true;
                }

                if( purge )
                {
                    // Drains the reference queue, removing from refs each reference it hands back,
                    // until poll returns null.
                    while( true )
                    {
                        WeakReference reference = (WeakReference) skinMgr.views.queue.poll();
                        if( reference == null )
                            break;

                        skinMgr.views.refs.remove( reference );
                    }
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause()
    {
        // Only the listener and timer stop here; lightSensor stays set so onResume knows auto mode
        // is active.
        stopSensing();
    }

    @OnLifecycleEvent( Lifecycle.Event.ON_RESUME)
    public void onResume()
    {
        // Sensing restarts on resume while the auto mode holds a sensor.
        if( lightSensor != null )
            startSensing();
    }
}
