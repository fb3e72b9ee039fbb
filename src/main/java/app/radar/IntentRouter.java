/*
 * Handles map marker taps by finding the MapItem behind the marker and choosing a popup view for
 * the object it wraps, which the map fragment then shows. A RadarAlert with category 11 gets an
 * AlertInfoViewHolder, any other RadarAlert gets a RadarInfoFragment, and an ImageLoader gets an
 * AlertDetailView.
 */
package app.radar;

import app.alert.RadarAlert;
import app.image.ImageLoader;
import app.map.MapItem;
import app.map.MapLayer;
import app.radar.core.ui.AlertDetailView;
import app.alert2.AlertInfoViewHolder;
import app.alert2.RadarInfoFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Objects;

public final class IntentRouter implements GoogleMap.OnMarkerClickListener {
    public final RadarMapFragment mapFragment;

    public IntentRouter(RadarMapFragment radarMapFragment) {
        mapFragment = radarMapFragment;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        RadarMapFragment me = mapFragment;
        Objects.requireNonNull(me);
        MapItem mapItem = MapLayer.fromMarker(marker);
        LazyView view = null;
        Object meta = null;
        if (mapItem != null) {
            meta = mapItem.getItem();
        }
        if (meta instanceof RadarAlert) {
            if (((RadarAlert) meta).category == 11) {
                view = new AlertInfoViewHolder(mapItem);
            } else {
                view = new RadarInfoFragment(mapItem);
            }
        } else if (meta instanceof ImageLoader) {
            view = new AlertDetailView(mapItem);
        }
        // Returning true consumes the tap, so the map skips its default marker handling. Markers
        // with no item, or with an item of another type, return false and get the default
        // handling.
        if (view != null) {
            me.showPopup(view);
            return true;
        }
        return false;
    }
}
