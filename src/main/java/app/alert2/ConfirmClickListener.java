/*
 * Hands the tap straight to the fragment's confirm(); the listener keeps nothing of its own but
 * the fragment reference.
 */
package app.alert2;

import android.view.View;

// "Confirm" on a radar or alert popup
public final class ConfirmClickListener implements View.OnClickListener {
    public final RadarInfoFragment fragment;

    public ConfirmClickListener(RadarInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.confirm();
    }
}
