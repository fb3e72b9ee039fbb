package app.consent;

/**
 * Tasks the splash screen posts around the consent step.
 */
public class SplashTasks {
    /** Gives up waiting for the consent SDK: the start goes on without a notice. */
    public static final Runnable timeoutTask = () -> ConsentFlow.complete(false);
}
