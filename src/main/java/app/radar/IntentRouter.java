package app.radar;

import app.alert.RadarAlert;
import app.image.ImageLoader;
import app.radar.core.map.MapItem;
import app.radar.core.map.MapLayer;
import app.radar.core.ui.AlertDetailView;
import app.alert2.AlertInfoViewHolder;
import app.alert2.RadarInfoFragment;

import java.util.Objects;

public final class IntentRouter implements f.f.b.d.k.b.g_2 {
    public final RadarMapFragment mapFragment;

    public IntentRouter(RadarMapFragment radarMapFragment) {
        mapFragment = radarMapFragment;
    }

    /**
     * Returns true only when a popup was shown. Otherwise it returns false.
     */
    @Override
    public final boolean d(f.f.b.d.k.k.c marker) {
        RadarMapFragment me = mapFragment;
        Objects.requireNonNull(me);
        MapItem mapItem = MapLayer.fromMarker(marker);
        LazyView view = null;
        Object meta = null;
        // A marker with no MapItem, or with data of another type, gets no popup.
        if (mapItem != null) {
            meta = mapItem.getData();
        }
        if (meta instanceof RadarAlert) {
            // Category 11 alerts use AlertInfoViewHolder. All other RadarAlerts use
            // RadarInfoFragment.
            if (((RadarAlert) meta).category == 11) {
                view = new AlertInfoViewHolder(mapItem);
            } else {
                view = new RadarInfoFragment(mapItem);
            }
        } else if (meta instanceof ImageLoader) {
            view = new AlertDetailView(mapItem);
        }
        if (view != null) {
            me.showPopup(view);
            return true;
        }
        return false;
    }
}
