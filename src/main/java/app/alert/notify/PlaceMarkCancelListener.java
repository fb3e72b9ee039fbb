package app.alert.notify;

import android.app.Activity;
import android.view.View;

import com.bridemex.radarbot.useralerts.PlaceUserMarkActivity;

/**
 * Leaves the map without a point; the opening screen keeps its own.
 */
public final class PlaceMarkCancelListener implements View.OnClickListener {
    public final PlaceUserMarkActivity activity;

    public PlaceMarkCancelListener(PlaceUserMarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
