/*
 * Forwards a tap on the footer's button to the holder's callback as onSelectionCleared; the tapped
 * view itself is not used.
 */
package app.consent;

import android.view.View;

/**
 * The footer's button was tapped.
 */
public final class FooterClickListener implements View.OnClickListener {
    private final FooterHolder holder;

    public FooterClickListener(FooterHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.callback.onSelectionCleared();
    }
}
