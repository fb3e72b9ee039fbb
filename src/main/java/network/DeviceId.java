/*
 * Builds and caches a device identifier from the Android ID, upper-cased and split into
 * dash-separated groups of four, with a fixed fallback when no ID can be read.
 */
package network;

import android.content.Context;
import android.provider.Settings;

import app.core.util.Logger;
import app.radar.DebugFlags;

public class DeviceId {
	public static String deviceId;

	public static String getDeviceId(Context context) {
		if (deviceId == null) {
			synchronized(DeviceId.class) {
				deviceId = computeDeviceId(context);
				if (DebugFlags.DEBUG) Logger.debug("DEVICE_ID", deviceId);
			}
		}
		return deviceId;
	}

	public static String computeDeviceId(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch(Exception e) {
		}

		if (id != null) {
			int len = id.length();
			StringBuilder sb = new StringBuilder(19);
			int i = 0, cts = 4;
			// For example an ID "abcd1234ef" becomes "ABCD-1234-EF"; a trailing dash, removed
			// below, appears only when the length is a multiple of four.
			while(i < len) {
				char c = id.charAt(i++);
				sb.append(Character.toUpperCase(c));
				cts--;

				if (cts == 0) {
					sb.append('-');
					cts = 4;
				}
			}

			if (sb.charAt(sb.length()-1) == '-')
				sb.setLength(sb.length() - 1);

			return sb.toString();
		}

		return "0000-0000-1111-1111";
	}
}
