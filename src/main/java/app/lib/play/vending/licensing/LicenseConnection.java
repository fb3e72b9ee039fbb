package app.lib.play.vending.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedList;
import java.util.Queue;

import playstore.licensing.LicensingService;

/**
 * The connection to the licensing service: LicenseChecker binds it and queues validators; once
 * bound, each queued check is sent to the service, and its answer is verified on this
 * connection's own thread. When the service can't be had, the check gets the error path (RETRY).
 */
public class LicenseConnection implements ServiceConnection {
	public static final SecureRandom RANDOM = new SecureRandom();

	public final Context context;
	public final LicensePolicy policy;
	/** The validator each check uses; a plain one when the caller gives none. */
	public final LicenseValidator validator;
	public final String packageName;
	public final String versionCode;
	public final Handler handler;
	public final Queue<LicenseValidator> pendingChecks = new LinkedList<>();
	/** The bound service, or null while not bound. */
	public LicensingService licensingService;
	/** The key answers must be signed with; null when the given key can't be read. */
	public final PublicKey publicKey;
	private int checksInProgress;

	public LicenseConnection(Context context, LicensePolicy policy, String encodedPublicKey, LicenseValidator validator) {
		this.context = context;
		this.policy = policy;
		this.validator = validator != null ? validator : new LicenseValidator();
		this.publicKey = readPublicKey(encodedPublicKey);
		this.packageName = context.getPackageName();
		this.versionCode = readVersionCode(context, packageName);
		HandlerThread thread = new HandlerThread("license check");
		thread.start();
		this.handler = new Handler(thread.getLooper());
	}

	static PublicKey readPublicKey(String encodedPublicKey) {
		try {
			byte[] key = Base64.decode(encodedPublicKey, Base64.DEFAULT);
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	static String readVersionCode(Context context, String packageName) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Sends every queued check to the bound service. */
	public synchronized void runChecks() {
		LicenseValidator check;
		while ((check = pendingChecks.poll()) != null) {
			try {
				checksInProgress++;
				licensingService.checkLicense(check.nonce, check.packageName, new ResultListener(check));
			} catch (RuntimeException e) {
				checksInProgress--;
				handleServiceConnectionError(check);
			}
		}
	}

	/** No answer can be had for the check: the policy records RETRY and the check takes its error path. */
	public synchronized void handleServiceConnectionError(LicenseValidator check) {
		policy.processServerResponse(LicensePolicy.RETRY, null);
		check.handleError();
	}

	synchronized void finishCheck() {
		checksInProgress--;
		if (checksInProgress <= 0 && pendingChecks.isEmpty())
			unbind();
	}

	synchronized void unbind() {
		if (licensingService != null) {
			try {
				context.unbindService(this);
			} catch (IllegalArgumentException e) {
				// not bound any more
			}
			licensingService = null;
		}
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
		licensingService = LicensingService.Stub.asInterface(binder);
		if (licensingService == null) {
			// Bound, but nothing there answers
			try {
				context.unbindService(this);
			} catch (IllegalArgumentException e) {
				// not bound any more
			}
			LicenseValidator check;
			while ((check = pendingChecks.poll()) != null)
				handleServiceConnectionError(check);
			return;
		}
		runChecks();
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		licensingService = null;
	}

	/** Takes the service's answer for one check onto the connection's thread. */
	class ResultListener implements LicensingService.ResultListener {
		final LicenseValidator check;

		ResultListener(LicenseValidator check) {
			this.check = check;
		}

		@Override
		public void verifyLicense(final int responseCode, final String signedData, final String signature) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					check.verify(publicKey, responseCode, signedData, signature);
					finishCheck();
				}
			});
		}
	}
}
