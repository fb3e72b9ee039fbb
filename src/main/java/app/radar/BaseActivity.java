package app.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base of the app's screens. It keeps the current activity, records why the activity was last
 * paused, runs permission requests with a callback and calls onProUpgrade when the
 * "ProUpgradeMessage" local broadcast arrives.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Receives the outcome of a permission request: PERMISSION_GRANTED (0), PERMISSION_DENIED
     * (-1), or -2 when a permission is denied for good (the system no longer asks).
     */
    public interface PermissionCallback {
        void onPermissionResult(int result);
    }

    // Pause reasons, one bit each, tested by checkPauseReason(mask)
    private static final int PAUSE_FINISHING = 1;
    private static final int PAUSE_CONFIGURATION = 2;
    private static final int PAUSE_PERMISSION = 4;
    private static final int PAUSE_SCREEN_OFF = 8;
    private static final int PAUSE_USER_LEAVING = 16;
    private static final int PAUSE_ACTIVITY_STARTED = 32;
    private static final int PAUSE_OTHER = 64;

    /**
     * The activity created or resumed last; cleared when it is destroyed.
     */
    public static BaseActivity currentActivity = null;

    private final SparseArray<PermissionCallback> permissionCallbacks = new SparseArray<>();
    private int nextPermissionRequest = 0;
    private int resumeCount = 0;
    private int pauseReason = 0;
    private boolean userLeaving = false;
    private boolean activityStarted = false;

    private final BroadcastReceiver proUpgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onProUpgrade();
        }
    };

    public static BaseActivity getActivity() {
        return currentActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        LocalBroadcastManager.getInstance(this).registerReceiver(proUpgradeReceiver, new IntentFilter("ProUpgradeMessage"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        resumeCount++;
        pauseReason = 0;
        userLeaving = false;
        activityStarted = false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        userLeaving = true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        activityStarted = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (isFinishing()) {
            pauseReason = PAUSE_FINISHING;
        } else if (isChangingConfigurations()) {
            pauseReason = PAUSE_CONFIGURATION;
        } else if (permissionCallbacks.size() > 0) {
            pauseReason = PAUSE_PERMISSION;
        } else if (powerManager != null && !powerManager.isInteractive()) {
            pauseReason = PAUSE_SCREEN_OFF;
        } else if (userLeaving) {
            pauseReason = PAUSE_USER_LEAVING;
        } else if (activityStarted) {
            pauseReason = PAUSE_ACTIVITY_STARTED;
        } else {
            pauseReason = PAUSE_OTHER;
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(proUpgradeReceiver);
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    /**
     * True if the reason of the last pause is one of the bits in mask: 1 finishing,
     * 2 configuration change, 4 permission request, 8 screen off, 16 user leaving (home,
     * recents), 32 another activity started, 64 any other reason. False while resumed.
     */
    public boolean checkPauseReason(int mask) {
        return (pauseReason & mask) != 0;
    }

    /**
     * True during the first resume of this activity instance.
     */
    public boolean isFirstTimeResumed() {
        return resumeCount == 1;
    }

    public boolean isActivityDestroyed() {
        return isDestroyed();
    }

    /** Hides the soft keyboard from the focused view, if any. */
    public void hideKeyboard() {
        android.view.View view = getCurrentFocus();
        if (view != null) {
            ((android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Called when the pro upgrade is bought ("ProUpgradeMessage"). Subclasses refresh their
     * screens here.
     */
    public void onProUpgrade() {
    }

    public void requestPermission(String permission, PermissionCallback callback) {
        requestPermissions(new String[]{permission}, callback);
    }

    /**
     * Asks for the permissions that are not granted yet. The callback runs at once when all are
     * granted, otherwise when the user has answered.
     */
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.onPermissionResult(PackageManager.PERMISSION_GRANTED);
            return;
        }
        // Request codes must fit in the lower 16 bits
        int requestCode = nextPermissionRequest;
        nextPermissionRequest = (nextPermissionRequest + 1) & 0xffff;
        permissionCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionCallback callback = permissionCallbacks.get(requestCode);
        if (callback == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        permissionCallbacks.remove(requestCode);

        // An empty result means the request was interrupted: it counts as denied
        int result = grantResults.length > 0 ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // Without a rationale to show, the system won't ask again
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    result = -2;
                    break;
                }
                result = PackageManager.PERMISSION_DENIED;
            }
        }
        callback.onPermissionResult(result);
    }
}
