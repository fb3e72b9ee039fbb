package app.lib.play.vending.licensing.util;

/**
 * Thrown when a text handed to Base64Decoder can't be taken as encoded data.
 */
public class Base64DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String message) {
		super(message);
	}
}
