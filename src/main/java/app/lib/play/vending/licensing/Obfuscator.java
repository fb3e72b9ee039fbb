package app.lib.play.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Scrambles the values the policy keeps in its preferences, so that they can't be read or edited
 * by hand. The AES key comes from the salt, the package name and the device id, so values stored
 * on one device for one app can't be moved to another.
 */
public class Obfuscator {
	public static class ValidationException extends Exception {
		private static final long serialVersionUID = 1L;

		public ValidationException(String message) {
			super(message);
		}
	}

	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public Obfuscator(byte[] salt, String packageName, String deviceId) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			if (salt != null)
				digest.update(salt);
			digest.update(String.valueOf(packageName).getBytes(StandardCharsets.UTF_8));
			digest.update(String.valueOf(deviceId).getBytes(StandardCharsets.UTF_8));
			byte[] hash = digest.digest();
			key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
			iv = new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The value scrambled; the name it is stored under is mixed in, so values can't be swapped. */
	public String obfuscate(String original, String name) {
		if (original == null)
			return null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			byte[] data = cipher.doFinal((name + "\n" + original).getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String unobfuscate(String obfuscated, String name) throws ValidationException {
		if (obfuscated == null)
			return null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			String text = new String(cipher.doFinal(Base64.decode(obfuscated, Base64.NO_WRAP)), StandardCharsets.UTF_8);
			if (!text.startsWith(name + "\n"))
				throw new ValidationException("Value was not stored under " + name);
			return text.substring(name.length() + 1);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new ValidationException(e.getMessage());
		}
	}
}
