/*
 * Sound backed by an app raw resource. loadSource opens the resource as an asset file descriptor
 * and passes the player its descriptor, offset and length, because the resource lies inside the
 * package file. toString names the resource for error reports.
 */
package app.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import java.io.IOException;

public class RawSound extends Sound {

    public final Context context;
    public final int resId;

    public RawSound(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    @Override
    public void loadSource(SoundPlayer player) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Resources resources = context.getResources();
        AssetFileDescriptor afd = resources.openRawResourceFd(resId);
        try {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            // MediaPlayer lets the caller close the descriptor once setDataSource returns, so it
            // is closed here whether the call succeeds or throws.
            afd.close();
        }
    }

    // ===========================================================================
    // region Overrides
    // ===========================================================================

    @Override
    public String toString() {
        // getResourceName throws if resId does not name an existing resource.
        return "RawSound: " + context.getResources().getResourceName(resId);
    }

    // endregion
}
