/*
 * Renders clustered items for the clustering library. Before an item's marker is made, it gets the
 * MapItem's icon and anchor. Once the marker exists, it is tagged with the MapItem so
 * MapLayer.fromMarker can find it. applyHighlight sets the icons of the given items on their
 * current markers again. Icons always come through iconOf, which fills the cache on first use.
 */
package app.map.layer;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Draws each clustered item with its MapItem's icon, keeping the icons in a cache, and tags each
 * marker with its MapItem. The highlighted items are drawn again on applyHighlight.
 */
public class MarkerRenderer<T extends MarkerItem> extends DefaultClusterRenderer<T> {
    /**
     * Keyed by cluster item. A null icon is never stored, so an item with no image asks its
     * MapItem again on each call.
     */
    public final Map<T, BitmapDescriptor> cache = new ConcurrentHashMap<>();
    public Set<T> highlighted;

    public MarkerRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
    }

    public BitmapDescriptor iconOf(T item) {
        BitmapDescriptor icon = cache.get(item);
        if (icon == null) {
            icon = item.item.getIcon();
            if (icon != null) cache.put(item, icon);
        }
        return icon;
    }

    @Override
    protected void onBeforeClusterItemRendered(T item, MarkerOptions options) {
        BitmapDescriptor icon = iconOf(item);
        // With no icon the library's default marker image stays.
        if (icon != null) options.icon(icon);
        float[] anchor = item.item.getAnchor();
        if (anchor != null) options.anchor(anchor[0], anchor[1]);
    }

    @Override
    protected void onClusterItemRendered(T item, Marker marker) {
        marker.setTag(item.item);
    }

    public void applyHighlight(Set<T> items) {
        highlighted = items;
        for (T item : items) {
            // An item with no marker of its own, such as one inside a drawn cluster, is skipped.
            Marker marker = getMarker(item);
            if (marker != null) marker.setIcon(iconOf(item));
        }
    }
}
