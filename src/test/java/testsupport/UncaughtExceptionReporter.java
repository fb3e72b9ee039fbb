package testsupport;

import org.junit.runner.notification.RunListener;

/**
 * Gives the test JVM the default handler that Android's runtime sets before the app starts, so
 * RadarApp.uncaughtException chains to it as on a device. An exception on a thread that an earlier
 * test left running is printed here with its thread's name, instead of ending the whole run
 * through the System.exit(-1) that RadarApp keeps for a process with no handler.
 */
public class UncaughtExceptionReporter extends RunListener {
    public UncaughtExceptionReporter() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("Uncaught exception in thread " + thread.getName() + ":");
            e.printStackTrace();
        });
    }
}
