/*
 * Passes its root view and focus listener to FocusHolderBase and to u.e, then stores the root view
 * in a final field.
 */
package app.consent;

import android.view.View;

import j.k0.d.u;

public final class SecondaryFocusHolder extends FocusHolderBase {

    public final View rootView;

    public SecondaryFocusHolder(View rootView, FocusListener focusListener) {
        super(rootView, focusListener);
        u.e(rootView, "rootView");
        u.e(focusListener, "focusListener");

        this.rootView = rootView;
    }
}
