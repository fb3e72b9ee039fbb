/*
 * Turns system close-dialog broadcasts into home-key callbacks. The constructor prepares an
 * IntentFilter for ACTION_CLOSE_SYSTEM_DIALOGS and a Receiver. The Receiver reads the broadcast's
 * "reason" extra and calls the listener's onHomePressed for "homekey" or onHomeLongPressed for
 * "recentapps".
 */
package app.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.radar.DebugFlags;

public class HomeKeyWatcher {
	public static final String TAG = "c";
	public Context context;
	public IntentFilter filter;
	public Receiver receiver;
	public boolean registered;
	public HomeKeyListener listener;

	public static interface HomeKeyListener {
		public void onHomePressed();

		public void onHomeLongPressed();
	}

	public HomeKeyWatcher(Context context) {
		this.context = context;
		filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		receiver = new Receiver();
	}

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				// Broadcasts without a reason extra are ignored and not even logged.
				if (reason != null) {
					if (DebugFlags.DEBUG)
						Logger.debug(TAG, "action:" + action + ",reason:" + reason);
					// With a null listener, matching broadcasts are only logged, and any other
					// reason string is dropped.
					if (listener != null) {
						if (reason.equals("homekey")) {
							listener.onHomePressed();
						} else if (reason.equals("recentapps")) {
							listener.onHomeLongPressed();
						}
					}
				}
			}
		}
	}
}
