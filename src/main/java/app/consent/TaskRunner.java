package app.consent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the consent layer's background work (deferred cache refreshes) one task at a time on a daemon thread.
 */
public final class TaskRunner {
    public static final TaskRunner instance = new TaskRunner();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "consent-tasks");
        thread.setDaemon(true);
        return thread;
    });

    private TaskRunner() {
    }

    public static void post(Runnable runnable) {
        instance.executor.execute(runnable);
    }
}
