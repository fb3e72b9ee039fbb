/*
 * Returns the map picker's point as its result: the latitude and longitude, kept at the camera
 * target each time the map rests, go into an Intent under the keys the opener used.
 */
package app.alert.notify;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bridemex.radarbot.useralerts.PlaceUserMarkActivity;

/**
 * Returns the picked point to the screen that opened the map.
 */
public final class PlaceMarkOkListener implements View.OnClickListener {
    public final PlaceUserMarkActivity activity;

    public PlaceMarkOkListener(PlaceUserMarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent data = new Intent();
        data.putExtra(PlaceUserMarkActivity.KEY_LATITUDE, activity.latitude);
        data.putExtra(PlaceUserMarkActivity.KEY_LONGITUDE, activity.longitude);
        // Set before finish so the result reaches the opener.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
