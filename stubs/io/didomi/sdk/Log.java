// Stand-in for the Didomi consent SDK's io.didomi.sdk.Log (the SDK is not served): logs to android.util.Log under
// the tag "Didomi", filtered by the level set through Didomi.setLogLevel (android.util.Log levels).
package io.didomi.sdk;

public final class Log {
    static int level = android.util.Log.WARN;

    private Log() {
    }

    public static void d(String message) {
        if (level <= android.util.Log.DEBUG) android.util.Log.d("Didomi", message);
    }

    public static void i(String message) {
        if (level <= android.util.Log.INFO) android.util.Log.i("Didomi", message);
    }

    public static void w(String message) {
        if (level <= android.util.Log.WARN) android.util.Log.w("Didomi", message);
    }

    public static void e(String message) {
        if (level <= android.util.Log.ERROR) android.util.Log.e("Didomi", message);
    }

    public static void e(String message, Throwable throwable) {
        if (level <= android.util.Log.ERROR) android.util.Log.e("Didomi", message, throwable);
    }
}
