/*
 * Dismiss listener for the record-name dialog that calls RecorderFragment.dismissInterstitial with
 * its fragment whenever that dialog closes, whichever button closed it.
 */
package app.recorder;

import android.content.DialogInterface;

public class RecorderDismissListener implements DialogInterface.OnDismissListener {
    public final RecorderFragment recorder;

    public RecorderDismissListener(RecorderFragment recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        RecorderFragment.dismissInterstitial(recorder);
    }
}
