/*
 * Takes one answer through verify: isSignedBy checks the signature, the signed fields are matched
 * against nonce, packageName and versionCode, parseExtras reads anything after the colon, and the
 * response code then picks handleResponse, handleInvalidResponse or callback.applicationError.
 * handleResponse records the answer in the shared LicensePolicy before asking it for a decision,
 * so the policy's stored state decides allow or dontAllow. handleError is the path for checks that
 * got no answer at all.
 */
package app.lib.play.vending.licensing;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

import playstore.licensing.LicensingService;

/**
 * Checks one answer of the licensing service and tells the callback the policy's decision. The
 * answer must be signed with the app's public key and must repeat this check's nonce, package and
 * version, or it counts as NOT_LICENSED. LicenseChecker fills in the fields before each check.
 */
public class LicenseValidator {
	public LicensePolicy policy;
	public DeviceLimiter deviceLimiter;
	public LicenseCallback callback;
	public int nonce;
	public String packageName;
	public String versionCode;

	/**
	 * Handles the service's answer: the response code, the signed data
	 * (code|nonce|package|version|user|timestamp[:extras]) and its Base64 signature.
	 */
	public void verify(PublicKey publicKey, int responseCode, String signedData, String signature) {
		String userId = null;
		Map<String, String> extras = null;
		// Only these three codes carry signed data; for the other codes userId and extras stay
		// null.
		if (responseCode == LicensingService.LICENSED || responseCode == LicensingService.NOT_LICENSED
				|| responseCode == LicensingService.LICENSED_OLD_KEY) {
			if (!isSignedBy(publicKey, signedData, signature)) {
				handleInvalidResponse();
				return;
			}
			// Text after the first colon is the extras query; everything before it holds the six
			// pipe-separated fields.
			int colon = signedData.indexOf(':');
			String main = colon == -1 ? signedData : signedData.substring(0, colon);
			// TextUtils.split takes a regular expression, so the pipe must be escaped.
			String[] fields = TextUtils.split(main, "\\|");
			try {
				if (fields.length < 6
						|| Integer.parseInt(fields[0]) != responseCode
						|| Integer.parseInt(fields[1]) != nonce
						|| !fields[2].equals(packageName)
						|| !fields[3].equals(versionCode)
						|| TextUtils.isEmpty(fields[4])) {
					handleInvalidResponse();
					return;
				}
				// The timestamp must parse as a long, or the NumberFormatException makes the
				// answer invalid.
				Long.parseLong(fields[5]);
			} catch (NumberFormatException e) {
				handleInvalidResponse();
				return;
			}
			userId = fields[4];
			extras = colon == -1 ? null : parseExtras(signedData.substring(colon + 1));
		}

		switch (responseCode) {
			case LicensingService.LICENSED:
			case LicensingService.LICENSED_OLD_KEY:
				// The device limiter turns a licensed answer into the policy code that gets
				// recorded.
				handleResponse(deviceLimiter.isDeviceAllowed(userId), extras);
				break;
			case LicensingService.NOT_LICENSED:
				handleResponse(LicensePolicy.NOT_LICENSED, extras);
				break;
			case LicensingService.ERROR_CONTACTING_SERVER:
			case LicensingService.ERROR_SERVER_FAILURE:
			case LicensingService.ERROR_OVER_QUOTA:
				// processServerResponse sets the validity to 0 for RETRY, so this ends in
				// dontAllow.
				handleResponse(LicensePolicy.RETRY, null);
				break;
			case LicensingService.ERROR_INVALID_PACKAGE_NAME:
				callback.applicationError(LicenseCallback.ERROR_INVALID_PACKAGE_NAME);
				break;
			case LicensingService.ERROR_NON_MATCHING_UID:
				callback.applicationError(LicenseCallback.ERROR_NON_MATCHING_UID);
				break;
			case LicensingService.ERROR_NOT_MARKET_MANAGED:
				callback.applicationError(LicenseCallback.ERROR_NOT_MARKET_MANAGED);
				break;
			default:
				handleInvalidResponse();
		}
	}

	/** No answer could be had from the licensing service; the policy already holds RETRY. */
	public void handleError() {
		// Reads the policy's current state without recording anything, because the caller has
		// already recorded RETRY.
		if (policy.allowAccess())
			callback.allow(LicensePolicy.RETRY);
		else
			callback.dontAllow(LicensePolicy.RETRY);
	}

	public void handleResponse(int response, Map<String, String> extras) {
		// Must come first: allowAccess reads the lastResponse and validity that this call has just
		// set.
		policy.processServerResponse(response, extras);
		if (policy.allowAccess())
			callback.allow(response);
		else
			callback.dontAllow(response);
	}

	public void handleInvalidResponse() {
		// The policy is left untouched, so an invalid answer doesn't overwrite a stored LICENSED
		// answer.
		callback.dontAllow(LicensePolicy.NOT_LICENSED);
	}

	static boolean isSignedBy(PublicKey publicKey, String signedData, String signature) {
		if (publicKey == null || signedData == null || TextUtils.isEmpty(signature))
			return false;
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			// A bad Base64 signature throws IllegalArgumentException, which is caught below and
			// gives false.
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	static Map<String, String> parseExtras(String query) {
		Map<String, String> extras = new HashMap<>();
		for (String pair : TextUtils.split(query, "&")) {
			int eq = pair.indexOf('=');
			// Skips pairs with no '=' or with an empty key; a repeated key keeps its last value.
			if (eq > 0)
				extras.put(android.net.Uri.decode(pair.substring(0, eq)), android.net.Uri.decode(pair.substring(eq + 1)));
		}
		return extras;
	}
}
