/*
 * Base activity that attaches Wear ambient-mode support in onCreate and forwards the ambient
 * enter, update and exit callbacks to protected hooks that subclasses override; the default hooks
 * only log. getAmbientController returns the controller created by attach, so it is null until
 * onCreate has run.
 */
package com.bridemex.radarbot.wearapp.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.wear.ambient.AmbientModeSupport;

public class WatchActivity extends FragmentActivity implements
        AmbientModeSupport.AmbientCallbackProvider {

    private static final String TAG = WatchActivity.class.getSimpleName();

    private AmbientModeSupport.AmbientController ambientController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attach obtains this activity's callback through getAmbientCallback and returns the
        // controller that reports isAmbient.
        ambientController = AmbientModeSupport.attach(this);
    }

    protected void onEnterAmbient(Bundle ambientDetails) {
        Log.d(TAG, "onEnterAmbient");
    }

    protected void onUpdateAmbient() {
        Log.d(TAG, "onUpdateAmbient");
    }

    protected void onExitAmbient() {
        Log.d(TAG, "onExitAmbient");
    }

    @Override
    public AmbientModeSupport.AmbientCallback getAmbientCallback() {
        // Builds a fresh forwarding callback on each call.
        return new WearAmbientCallback();
    }

    public AmbientModeSupport.AmbientController getAmbientController() {
        return ambientController;
    }

    private class WearAmbientCallback extends AmbientModeSupport.AmbientCallback {

        @Override
        public void onEnterAmbient(Bundle ambientDetails) {
            super.onEnterAmbient(ambientDetails);
            // Each override calls the library method first, then the matching hook on the outer
            // activity, so subclass overrides run as part of the library callback.
            WatchActivity.this.onEnterAmbient(ambientDetails);
        }

        @Override
        public void onUpdateAmbient() {
            super.onUpdateAmbient();
            WatchActivity.this.onUpdateAmbient();
        }

        @Override
        public void onExitAmbient() {
            super.onExitAmbient();
            WatchActivity.this.onExitAmbient();
        }
    }
}
