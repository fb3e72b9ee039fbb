/*
 * Turns a Runnable into a dialog click listener, so each button it is set on runs the same action
 * whatever button or dialog fired.
 */
package app.radar;

import android.content.DialogInterface;

/** A dialog button that runs its action. */
public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final Runnable action;

    public ButtonClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        action.run();
    }
}
