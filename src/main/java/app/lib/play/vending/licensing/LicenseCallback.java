package app.lib.play.vending.licensing;

/**
 * Told the outcome of a licence check. The reason is one of the LicensePolicy codes for allow and
 * dontAllow, or one of the ERROR_ codes below for applicationError.
 */
public interface LicenseCallback {
	int ERROR_INVALID_PACKAGE_NAME = 1;
	int ERROR_NON_MATCHING_UID = 2;
	int ERROR_NOT_MARKET_MANAGED = 3;
	int ERROR_CHECK_IN_PROGRESS = 4;
	int ERROR_INVALID_PUBLIC_KEY = 5;
	int ERROR_MISSING_PERMISSION = 6;

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int reason);
}
