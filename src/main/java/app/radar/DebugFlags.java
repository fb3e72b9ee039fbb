package app.radar;

/**
 * The debug switch, off in this build. One flag under the three names the code reads.
 */
public final class DebugFlags {
    public static final boolean enabled = false;
    public static final boolean DEBUG = enabled;
    public static final boolean LOG = enabled;
}
