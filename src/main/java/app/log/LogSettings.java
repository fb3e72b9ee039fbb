package app.log;

/**
 * Log level setting; Splash sets it at start.
 */
public final class LogSettings {
    public static int LOG_LEVEL_VISIBLE;
}
