package app.alert.notify;

import android.animation.AnimatorSet;
import android.content.DialogInterface;

/**
 * Stops the progress bar when its dialog goes away, so a dialog closed with the screen never
 * reaches the end of the countdown.
 */
public final class DismissAnimatorListener implements DialogInterface.OnDismissListener {
    public final AnimatorSet animatorSet;

    public DismissAnimatorListener(AnimatorSet animatorSet) {
        this.animatorSet = animatorSet;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        animatorSet.cancel();
    }
}
