/*
 * Decides when to show the rate-the-app dialog, keeping a run count, a don't-show reason and the
 * last show time in private shared preferences. initialize must run once per launch before
 * getInstance. Unless forced, the dialog needs at least 3 runs, no reason set and at least 3 whole
 * days since the last show. Either dialog button sets a nonzero reason, which stops unforced
 * prompts for good.
 */
package app.rating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.bridemex.radars_uk_free.R;

import app.core.util.Logger;
import app.radar.DebugFlags;
import app.ui.dialog.CustomAlertDialog;

import java.util.concurrent.TimeUnit;

public class AppRating
{
    public final static String TAG = "d";

    public SharedPreferences prefs;

    public static AppRating instance;

    /**
     * If don't set reason, the dialog will come up
     */
    static final String DONT_SHOW_REASON = "dont_show_reason";
    private static final String RUN_COUNT = "run_count";
    private static final String LAST_TIME_OPEN = "last_time_open";

    /**
     * Any nonzero reason blocks the unforced dialog; the two values only record which button set
     * it.
     */
    public static final int REASON_ALREADY_RATING = 1;
    public static final int REASON_WAS_GIVEN_FEEDBACK = 2;

    public AppRating(Context context)
    {
        context.getApplicationContext();
        this.prefs = context.getSharedPreferences("com.renroren.AppRating", Context.MODE_PRIVATE);
    }

    /**
     * Called once a run (at the start of the app): sets the instance and counts the run.
     */
    public static void initialize(Context context)
    {
        instance = new AppRating(context);
        instance.prefs.edit().putInt(RUN_COUNT, instance.prefs.getInt(RUN_COUNT, 0) + 1).apply();
    }

    /**
     * Throws IllegalStateException when initialize has not run.
     */
    public static AppRating getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppRating.initialize() not called.");
        } else {
            return instance;
        }
    }

    public boolean showIfNeeded(Context context, boolean force) {
        boolean show = force;
        if (!show) {
            int counts = this.prefs.getInt(RUN_COUNT, 0);
            show = counts >= 3;
            if (show) {
                int dont_show_reason = this.prefs.getInt(DONT_SHOW_REASON, 0);
                show = dont_show_reason == 0;
                if (!show && DebugFlags.LOG) Logger.debug(TAG, "dont_show_reason = " + dont_show_reason);
                if (show) {
                    long days;
                    long dt = System.currentTimeMillis();
                    // The first eligible check only stamps the time, so days is 0 and the 3-day
                    // wait starts there.
                    if (!this.prefs.contains(LAST_TIME_OPEN)) {
                        this.prefs.edit().putLong(LAST_TIME_OPEN, System.currentTimeMillis()).apply();
                    }
                    long last_time_open = this.prefs.getLong(LAST_TIME_OPEN, 0);
                    // Whole days by integer division, so 4.5 days gives 4 and 2.9 days gives 2.
                    days = (dt - last_time_open) / TimeUnit.DAYS.toMillis(1);
                    if (DebugFlags.LOG) Logger.debug(TAG, "days = " + days);
                    show = days >= 3;
                }
            }
        }
        if (show) {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);

            builder.setImage(R.drawable.ilustracion_valoranos);
            builder.setTitle(R.string.rating_title);

            // The positive button records that the user rated and opens rating; the neutral button
            // opens the feedback dialog.
            builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.rating_positive_button, new RatingLaterListener(this, context));
            builder.setButtonIcon(DialogInterface.BUTTON_POSITIVE, R.drawable.emoji_smile, 2);

            builder.setButton(DialogInterface.BUTTON_NEUTRAL, R.string.rating_neutral_button,  new FeedbackDialogListener(this, context));
            builder.setButtonIcon(DialogInterface.BUTTON_NEUTRAL, R.drawable.emoji_sad, 2);

            builder.params.portraitButtonsLayout = 2;
            builder.show();
            // Stamped after every show, forced ones too, so the next unforced show waits another 3
            // days.
            this.prefs.edit().putLong(LAST_TIME_OPEN, System.currentTimeMillis()).apply();
        }
        return show;
    }
}
