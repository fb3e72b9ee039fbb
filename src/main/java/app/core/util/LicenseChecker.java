package app.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.lib.play.vending.licensing.DeviceLimiter;
import app.lib.play.vending.licensing.LicenseCallback;
import app.lib.play.vending.licensing.LicenseConnection;
import app.lib.play.vending.licensing.LicensePolicy;
import app.lib.play.vending.licensing.LicenseValidator;
import app.lib.play.vending.licensing.Obfuscator;
import app.lib.play.vending.licensing.util.Base64Decoder;
import app.lib.play.vending.licensing.util.Base64DecoderException;

import com.renroren.util.LifecycleObserverWrapper;

import androidx.lifecycle.Lifecycle;

public class LicenseChecker {
	public LicenseConnection service;
	public Lifecycle lifecycle;

	public final LifecycleObserverWrapper lifecycleObserver = new LifecycleObserverWrapper(new LifecycleObserverWrapper.Releasable() {
		@Override
		public void release() {

			// Unbind from the licensing service and stop the handler's looper
			LicenseConnection service = LicenseChecker.this.service;
			// Uses the same lock as checkLicense, so a release cannot interleave with a check's
			// bind or queue step.
			synchronized (service) {
				if (service.licensingService != null) {
					// unbindService throws IllegalArgumentException when the connection is not
					// bound; swallowing it lets release still clear the reference and quit the
					// looper.
					try {
						service.context.unbindService(service);
					} catch (IllegalArgumentException e) {}
					// Once this is cleared, the next checkLicense binds again instead of queueing
					// on the old binding.
					service.licensingService = null;
				}
				service.handler.getLooper().quit();
			}
		}
	});

	public LicenseChecker(Context context, byte[] publicKey, String vendor, String accountName, LicenseValidator cb) {
		Obfuscator config = new Obfuscator(
				publicKey,
				context.getPackageName(),
				accountName
		);
		LicensePolicy policy = new LicensePolicy(context, config);
		this.service = new LicenseConnection(context, policy, vendor, cb);
	}

	/**
	 * Checks if the user should have access to the app. If the policy already
	 * allows access, the callback is told so at once; otherwise the validator
	 * is prepared and queued, binding to the licensing service if needed.
	 *
	 * @param callback
	 *            the callback to notify of a check result
	 */
	public void checkLicense(final LicenseCallback callback) {
		LicenseConnection service = this.service;
		// Forwards each of the three results unchanged to the caller's callback; the validator is
		// given this wrapper, not the callback itself.
		LicenseCallback wrapper = new LicenseCallback() {
			@Override
			public void allow(int reason) {
				callback.allow(reason);
			}

			@Override
			public void applicationError(int reason) {
				callback.applicationError(reason);
			}

			@Override
			public void dontAllow(int reason) {
				callback.dontAllow(reason);
			}
		};
		synchronized (service) {
			if (service.policy.allowAccess()) {
				// When the policy already allows access, the answer is synchronous with reason
				// 256, and the validator is left untouched and nothing is bound.
				callback.allow(256);
			} else {
				// The connection's one validator object is overwritten on every check with a fresh
				// DeviceLimiter and a random nonce.
				LicenseValidator validator = service.validator;
				LicensePolicy policy = service.policy;
				DeviceLimiter limiter = new DeviceLimiter();
				int nonce = LicenseConnection.RANDOM.nextInt();
				String packageName = service.packageName;
				String versionCode = service.versionCode;
				validator.policy = policy;
				validator.deviceLimiter = limiter;
				validator.callback = wrapper;
				validator.nonce = nonce;
				validator.packageName = packageName;
				validator.versionCode = versionCode;
				// With no bound service, the validator waits in pendingChecks until the connection
				// arrives, and a bind that returns false goes to handleServiceConnectionError
				// instead.
				if (service.licensingService == null) {
					try {
						if (service.context.bindService(new Intent(new String(Base64Decoder.decode("Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U=")))
								.setPackage(new String(Base64Decoder.decode("Y29tLmFuZHJvaWQudmVuZGluZw=="))), service, Context.BIND_AUTO_CREATE)) {
							service.pendingChecks.offer(validator);
						} else {
							service.handleServiceConnectionError(validator);
						}
					} catch (SecurityException e) {
						// A SecurityException from bindService is reported to the caller as
						// application error 6, and nothing is queued.
						callback.applicationError(6);
					} catch (Base64DecoderException e) {
						e.printStackTrace();
					}
				} else {
					// When a service is already bound, the validator is queued and the checks run
					// at once.
					service.pendingChecks.offer(validator);
					service.runChecks();
				}
			}
		}
	}

	// Opens the store page from the policy, or the app's Play Store page if none is set
	public void openStore(Context context) {
		LicensePolicy policy = service.policy;
		String marketUrl = policy.licensingUrl;
		if (marketUrl == null)
			marketUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
		Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(marketUrl));
		in.setPackage("com.android.vending");
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// startActivity throws.
		if (!(context instanceof Activity))
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
	}
}
