/*
 * Unchecked exception that SoundPlayer's error handler records when the failing sound's class is
 * exactly FileSound.
 */
package app.sound;

public class FileSoundException extends RuntimeException {

    public FileSoundException(String message) {
        super(message);
    }
}
