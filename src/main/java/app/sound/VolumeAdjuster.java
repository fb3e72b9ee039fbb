/*
 * Runnable that adjusts the volume of the router's current stream in the given direction and shows
 * the system volume UI. With Bluetooth routing, that stream is the voice-call stream.
 */
package app.sound;

import android.media.AudioManager;

public class VolumeAdjuster implements Runnable {

    public final AudioRouter audioRouter;
    public final int direction;

    public VolumeAdjuster(final AudioRouter audioRouter, final int direction){
        this.audioRouter = audioRouter;
        this.direction = direction;
    }

    @Override
    public void run() {
        audioRouter.audioManager.adjustStreamVolume(audioRouter.getStreamType(),
                direction,
                AudioManager.FLAG_SHOW_UI);
    }

}
