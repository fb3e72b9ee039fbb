package app.radar.core;

import app.radar.Settings2;

/**
 * Work done once when the process starts.
 */
public class StartupTasks {
    public static void run() {
        // Loads the user settings from their preferences before any screen reads them.
        Settings2.getInstance();
    }
}
