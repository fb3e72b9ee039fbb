/*
 * Debug-only logger that writes to logcat and fans each message out to registered LogListeners.
 * When DEBUG is false, every call returns 0 and nothing is printed or dispatched.
 */
package app.core.util;

import android.util.Log;

import app.radar.DebugFlags;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Logger {
	public interface LogListener {
		void onLog(int priority, String tag, String message, Throwable t);
	}

	public static final boolean DEBUG = DebugFlags.DEBUG;
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
	public static final Set<LogListener> listeners;
	public static boolean dispatching;

	static {
		new HashMap<>();
		listeners = new HashSet<>();
		dispatching = false;
	}

	public static int debug(String tag, String message) {
		return DEBUG ? log(Log.DEBUG, tag, message) : 0;
	}

	public static int log(int priority, String tag, String message) {
		return print(priority, tag, message, null);
	}

	public static int print(int priority, String tag, String message, Throwable t) {
		if (DEBUG) {
			// The dispatching flag stops a listener that logs from reaching the listeners again;
			// its nested message still goes to logcat.
			if (!dispatching) {
				dispatching = true;
				for (LogListener listener : listeners) {
					listener.onLog(priority, tag, message, t);
				}
				dispatching = false;
			}
			// Returns Log.println's result, the number of bytes written, and appends the
			// throwable's stack trace after a newline when one is given.
			return Log.println(priority, tag, t != null ? message + "\n" + Log.getStackTraceString(t) : message);
		} else {
			return 0;
		}
	}
}
