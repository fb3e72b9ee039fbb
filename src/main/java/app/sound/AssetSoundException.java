/*
 * Unchecked exception that SoundPlayer's error handler records when the failing sound's class is
 * exactly AssetSound.
 */
package app.sound;

public class AssetSoundException extends RuntimeException {

    public AssetSoundException(String message) {
        super(message);
    }
}
