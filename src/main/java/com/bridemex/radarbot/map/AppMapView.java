/*
 * A MapView that drives its own start, resume, pause and stop calls from the lifecycle of the
 * AppCompatActivity hosting it. On attach to a window it finds that activity by unwrapping the
 * parent's context chain and registers itself as a lifecycle observer, dropping any earlier
 * activity first. The annotated callbacks then forward each event to the matching MapView method.
 */
package com.bridemex.radarbot.map;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

public class AppMapView extends MapView implements LifecycleObserver {

    private static final String TAG = AppMapView.class.getSimpleName();

    /**
     * Activity whose lifecycle this view currently observes; stays null until an attach finds one.
     */
    private AppCompatActivity activity;

    // Marker que representa la posición del usuario
    private Marker markerUser;

    // El administrador de puntos de interés o pois.
    private PoiManager poiManager;

    public AppMapView(Context context) {
        super(context);
    }

    public AppMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each annotated callback forwards one lifecycle event to the MapView method of the same name.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void activityOnPause() {
        Log.d(TAG, "onPause: " + activity);
        onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void activityOnResume() {
        Log.d(TAG, "onResume: " + activity);
        onResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void activityOnStart() {
        Log.d(TAG, "onStart: " + activity);
        onStart();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void activityOnStop() {
        Log.d(TAG, "onStop: " + activity);
        onStop();
    }

    /**
     * Starts from the parent ViewGroup's context and unwraps ContextWrapper base contexts until an
     * AppCompatActivity appears, e.g. a theme wrapper around the activity needs one unwrap.
     * Returns null when there is no ViewGroup parent or the chain ends at a non-wrapper.
     */
    AppCompatActivity getActivity() {
        AppCompatActivity activity = null;

        // Obtiene el context padre de esta vista.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            Context context = ((ViewGroup) parent).getContext();
            while (true) {

                if (context instanceof AppCompatActivity) {
                    activity = (AppCompatActivity) context;
                    break;
                }

                // Hasta que se llegue al activity padre.
                if (context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                } else {
                    break;
                }
            }
        }

        return activity;
    }

    public Marker getMarkerUser() {
        return markerUser;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // El mapView debe de estar dentro de un activity.
        AppCompatActivity activity = getActivity();
        if (activity != null) {

            // Sólo si el activity ha cambiado hay que actualizar el registro.
            if (activity != this.activity) {

                // Se retira el anterior DES_REGISTRAR
                if (this.activity != null) {
                    // Removing first keeps a reattached view from being driven by two activities'
                    // lifecycles.
                    this.activity.getLifecycle().removeObserver(this);
                }

                // REGISTRAR el nuevo
                this.activity = activity;
                // The lifecycle registry replays events up to the activity's current state, so an
                // already resumed activity triggers onStart and onResume here.
                this.activity.getLifecycle().addObserver(this);
            }
        }

        Log.d(TAG, "Attached to " + this.activity);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The observer is not removed here, so lifecycle events still reach a detached view.
        if (this.activity != null) {
            Log.d(TAG, "Detached from " + this.activity);
        }
    }
}
