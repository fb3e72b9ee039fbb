/*
 * Handles cancellation of the progress dialog by stopping its fill animation and then sending the
 * alert, but only while the fragment is at least resumed, so a cancel arriving after the screen
 * has paused sends nothing.
 */
package app.alert.notify;

import android.animation.AnimatorSet;
import android.content.DialogInterface;

import androidx.lifecycle.Lifecycle;

public class AlertCancelListener implements DialogInterface.OnCancelListener {
    public final NotifyAlertFragment fragment;
    public final AnimatorSet animatorSet;

    public AlertCancelListener(NotifyAlertFragment fragment, AnimatorSet animatorSet) {
        this.fragment = fragment;
        this.animatorSet = animatorSet;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Canceling animation
        animatorSet.cancel();

        if (fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            // Send Alert to server
            fragment.sendAlertToServer();
        }
    }
}
