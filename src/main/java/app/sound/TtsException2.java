/*
 * Unchecked exception that carries only a detail message, passed straight to RuntimeException.
 */
package app.sound;

public class TtsException2 extends RuntimeException {
    public TtsException2(String detailMessage) {
        super(detailMessage);
    }
}
