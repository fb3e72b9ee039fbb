package app.alert.notify;

import android.animation.AnimatorSet;
import android.content.DialogInterface;

/**
 * The button of the progress dialog: stops the countdown and sends the alert at once, without
 * waiting for the bar to fill.
 */
public final class AutoCloseClickListener implements DialogInterface.OnClickListener {
    public final NotifyAlertFragment fragment;
    public final AnimatorSet animatorSet;

    public AutoCloseClickListener(NotifyAlertFragment fragment, AnimatorSet animatorSet) {
        this.fragment = fragment;
        this.animatorSet = animatorSet;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cancelling first clears AlertAnimatorListener, so the end of the bar sends nothing more
        animatorSet.cancel();
        fragment.sendAlertToServer();
    }
}
