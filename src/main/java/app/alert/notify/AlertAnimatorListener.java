/*
 * Ends the progress dialog when its fill animation completes, and does nothing after a cancel.
 * onAnimationCancel clears the set's listeners, so the onAnimationEnd that follows finds
 * getListeners returning null and leaves the dialog alone.
 */
package app.alert.notify;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import app.ui.dialog.CustomAlertDialog;

import java.util.List;

public class AlertAnimatorListener extends AnimatorListenerAdapter {
    public final AnimatorSet animatorSet;
    public final CustomAlertDialog dialog;

    public AlertAnimatorListener(NotifyAlertFragment fragment, AnimatorSet animatorSet, CustomAlertDialog dialog) {
        this.animatorSet = animatorSet;
        this.dialog = dialog;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Remove listener
        animatorSet.removeAllListeners();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Remove listener and cancel dialog
        List<Animator.AnimatorListener> list = animatorSet.getListeners();
        if (list != null && list.isEmpty() == false) {
            // Clearing the listeners first keeps this block from running again for the same set;
            // exceptions from cancel are ignored.
            animatorSet.removeAllListeners();
            try {
                dialog.cancel();
            } catch (Exception e) { }
        }
    }
}
