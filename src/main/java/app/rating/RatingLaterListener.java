/*
 * Handles the positive rating button: it records the already-rated reason, which stops unforced
 * prompts, and then opens app rating through AppUtils.rateApp.
 */
package app.rating;

import android.content.Context;
import android.content.DialogInterface;

import app.radar.AppUtils;

public final class RatingLaterListener implements DialogInterface.OnClickListener {

    public final AppRating rating;
    public final Context context;

    public RatingLaterListener(AppRating rating, Context context) {
        this.rating = rating;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Context context = this.context;
        final AppRating rating = this.rating;
        rating.prefs.edit().putInt(AppRating.DONT_SHOW_REASON, AppRating.REASON_ALREADY_RATING).apply();
        AppUtils.rateApp(context);
    }
}
