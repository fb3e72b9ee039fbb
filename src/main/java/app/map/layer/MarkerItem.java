/*
 * Adapts a MapItem to the clustering library's ClusterItem by passing position, title and snippet
 * straight through, so a renderer can reach the MapItem through the item field.
 */
package app.map.layer;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import app.map.MapItem;

/** A MapItem as the clustering layer sees it. */
public class MarkerItem implements ClusterItem {
    public final MapItem<?> item;

    public MarkerItem(MapItem<?> item) {
        this.item = item;
    }

    @Override
    public LatLng getPosition() {
        return item.getPosition();
    }

    @Override
    public String getTitle() {
        return item.getTitle();
    }

    @Override
    public String getSnippet() {
        return item.getSnippet();
    }
}
