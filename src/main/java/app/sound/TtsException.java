/*
 * Unchecked exception that TtsInitListener records when the text-to-speech engine fails to
 * initialize.
 */
package app.sound;

public class TtsException extends RuntimeException {

    public TtsException(String message) {
        super(message);
    }
}
