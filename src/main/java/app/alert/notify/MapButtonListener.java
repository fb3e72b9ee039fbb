package app.alert.notify;

import android.content.Intent;
import android.view.View;

import com.bridemex.radarbot.useralerts.PlaceUserMarkActivity;

/**
 * Opens the map at the radar's point; the point picked there comes back to onActivityResult
 * under request code 1000.
 */
public final class MapButtonListener implements View.OnClickListener {
    public final EditRadarFragment fragment;

    public MapButtonListener(EditRadarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(fragment.getContext(), PlaceUserMarkActivity.class);
        intent.putExtra(PlaceUserMarkActivity.KEY_LATITUDE, fragment.modifiedRadar.latitude);
        intent.putExtra(PlaceUserMarkActivity.KEY_LONGITUDE, fragment.modifiedRadar.longitude);
        fragment.startActivityForResult(intent, 1000);
    }
}
