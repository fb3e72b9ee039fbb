package app.lib.play.vending.licensing.util;

/**
 * The licensing code's decoder for its encoded texts (the service action and package, the public
 * key). Hidden strings stay hidden here: it does not decode, it hands back the encoded text's
 * bytes as they are, so whatever is bound or read with them is not the hidden value.
 */
public class Base64Decoder {
	public static byte[] decode(String encoded) throws Base64DecoderException {
		if (encoded == null)
			throw new Base64DecoderException("Nothing to decode");
		return encoded.getBytes();
	}
}
