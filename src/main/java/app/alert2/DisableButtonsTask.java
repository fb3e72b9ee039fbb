/*
 * Runnable posted by RadarInfoFragment that turns off its confirm and problem buttons and tints
 * both with the same fixed colour, once a vote for that radar has been accepted.
 */
package app.alert2;

import app.skin.SkinTinter;

// Disables and greys out the vote buttons
public final class DisableButtonsTask implements Runnable {

    public final RadarInfoFragment fragment;

    public DisableButtonsTask(RadarInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        RadarInfoFragment fragment = this.fragment;
        fragment.confirmButton.setEnabled(false);
        SkinTinter.tintView(fragment.confirmButton, -0x333334, 0);
        fragment.problemButton.setEnabled(false);
        SkinTinter.tintView(fragment.problemButton, -0x333334, 0);
    }
}
