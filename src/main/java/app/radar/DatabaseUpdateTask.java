package app.radar;

/**
 * "Update database" on the settings screen: downloads the current country's database.
 */
public final class DatabaseUpdateTask implements Runnable {
    public final SettingsFragment fragment;

    public DatabaseUpdateTask(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.downloadDatabase();
    }
}
