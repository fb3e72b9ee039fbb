/*
 * Starts a DatabaseDownloader and handles its result on the main thread. Any non-zero result shows
 * a toast and puts oldCountry back in both Settings2 and RadarDatabase. In every case the database
 * is then loaded and the open settings screen is refreshed.
 */
package app.radar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.bridemex.radars_uk_free.R;

import app.alert.RadarDatabase;
import ui.ToastHelper;

/**
 * Gets the database of the country just chosen in the settings, then loads it. When that fails,
 * the previous country comes back.
 */
public final class CountryChangeTask implements Runnable {
    public final SettingsFragment fragment;
    public final String oldCountry;

    public CountryChangeTask(SettingsFragment fragment, String oldCountry) {
        this.fragment = fragment;
        this.oldCountry = oldCountry;
    }

    @Override
    public final void run() {
        // Tied to the main looper, so the toast and the settings refresh run on the UI thread
        // whichever thread sends the result message.
        Handler handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message m)
            {
                if (m.what != 0)
                {
                    // Back to the previous country
                    Context activity = BaseActivity.getActivity();
                    // Without a current activity the toast is skipped, but the old country is
                    // still restored.
                    if (activity != null)
                        ToastHelper.makeStyledToast(activity, activity.getString(m.what == 1 ? R.string.bb_down_cancel : R.string.bb_down_err), Toast.LENGTH_SHORT).toast.show();
                    Settings2.setCountry(oldCountry);
                    RadarDatabase.setCountry(oldCountry);
                }
                // Also runs on success, and after a restore it loads the old country's database
                // instead of the new one.
                RadarDatabase.load();
                SettingsFragment settings = SettingsFragment.instance;
                if (settings != null)
                    settings.refreshAfterPurchase();
            }
        };
        new DatabaseDownloader(fragment.requireContext(), handler).start();
    }
}
