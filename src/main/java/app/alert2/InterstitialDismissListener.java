package app.alert2;

import app.ads.AdCallback;

/**
 * Listens to the main interstitial shown from the update offer: once it is closed, or cannot be
 * shown, the update runs.
 */
public final class InterstitialDismissListener extends AdCallback {
    public final UpdateDialogFragment owner;

    public InterstitialDismissListener(UpdateDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClosed() {
        owner.runUpdateAction();
    }

    @Override
    public void onFailed(int error) {
        owner.runUpdateAction();
    }
}
