/*
 * Unchecked exception that SoundPlayer's error handler records when the failing sound's class is
 * exactly RawSound.
 */
package app.sound;

public class RawSoundException extends RuntimeException {

    public RawSoundException(String message) {
        super(message);
    }
}
