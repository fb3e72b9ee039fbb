/*
 * Passes the tap straight to the fragment's shareRadar(), which does the sharing; the listener
 * holds only that fragment.
 */
package app.alert2;

import android.view.View;

// "Share" on a radar or alert popup
public final class ShareClickListener implements View.OnClickListener {
    public final RadarInfoFragment fragment;

    public ShareClickListener(RadarInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.shareRadar();
    }
}
