package app.lib.play.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Map;

/**
 * Decides from the licensing service's answers whether the app may be used. Only a verified
 * LICENSED answer that is still valid allows access; a NOT_LICENSED answer, an error or no answer
 * (RETRY) does not. The last answer and its validity are kept, obfuscated, in the preferences.
 */
public class LicensePolicy {
	public static final int LICENSED = 0x0100;
	public static final int NOT_LICENSED = 0x0231;
	public static final int RETRY = 0x0123;

	/** How long a LICENSED answer holds when it gives no validity of its own. */
	public static final long DEFAULT_VALIDITY_MILLIS = 60 * 1000L;

	private static final String PREFS_NAME = "app.lib.play.vending.licensing.LicensePolicy";
	private static final String KEY_LAST_RESPONSE = "lastResponse";
	private static final String KEY_VALIDITY = "validityTimestamp";
	private static final String KEY_LICENSING_URL = "licensingUrl";

	/** The store page the last NOT_LICENSED answer pointed at, or null. */
	public String licensingUrl;

	private final SharedPreferences prefs;
	private final Obfuscator obfuscator;
	private int lastResponse;
	private long validityTimestamp;

	public LicensePolicy(Context context, Obfuscator obfuscator) {
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		this.obfuscator = obfuscator;
		this.lastResponse = (int) read(KEY_LAST_RESPONSE, RETRY);
		this.validityTimestamp = read(KEY_VALIDITY, 0);
		try {
			this.licensingUrl = obfuscator.unobfuscate(prefs.getString(KEY_LICENSING_URL, null), KEY_LICENSING_URL);
		} catch (Obfuscator.ValidationException e) {
			this.licensingUrl = null;
		}
	}

	private long read(String name, long defaultValue) {
		try {
			String value = obfuscator.unobfuscate(prefs.getString(name, null), name);
			return value == null ? defaultValue : Long.parseLong(value);
		} catch (Obfuscator.ValidationException | NumberFormatException e) {
			// Tampered or moved from elsewhere: as if nothing was stored
			return defaultValue;
		}
	}

	/**
	 * Records an answer: LICENSED, NOT_LICENSED or RETRY, with the extras of a verified answer
	 * (VT: valid until, in ms; LU: store page), or null.
	 */
	public void processServerResponse(int response, Map<String, String> extras) {
		long now = System.currentTimeMillis();
		lastResponse = response;
		if (response == LICENSED) {
			validityTimestamp = now + DEFAULT_VALIDITY_MILLIS;
			String validUntil = extras != null ? extras.get("VT") : null;
			if (validUntil != null) {
				try {
					validityTimestamp = Long.parseLong(validUntil);
				} catch (NumberFormatException e) {
					// keep the default
				}
			}
		} else {
			validityTimestamp = 0;
		}
		if (response == NOT_LICENSED) {
			String url = extras != null ? extras.get("LU") : null;
			licensingUrl = url != null && Uri.parse(url).getScheme() != null ? url : null;
		}
		prefs.edit()
				.putString(KEY_LAST_RESPONSE, obfuscator.obfuscate(String.valueOf(lastResponse), KEY_LAST_RESPONSE))
				.putString(KEY_VALIDITY, obfuscator.obfuscate(String.valueOf(validityTimestamp), KEY_VALIDITY))
				.putString(KEY_LICENSING_URL, obfuscator.obfuscate(licensingUrl, KEY_LICENSING_URL))
				.apply();
	}

	public boolean allowAccess() {
		return lastResponse == LICENSED && System.currentTimeMillis() <= validityTimestamp;
	}
}
