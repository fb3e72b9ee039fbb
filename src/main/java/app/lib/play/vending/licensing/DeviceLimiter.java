package app.lib.play.vending.licensing;

/**
 * Decides whether a licensed user may use the app on this device. This one sets no limit on the
 * number of devices: a licensed user is licensed on every device.
 */
public class DeviceLimiter {
	public int isDeviceAllowed(String userId) {
		return LicensePolicy.LICENSED;
	}
}
