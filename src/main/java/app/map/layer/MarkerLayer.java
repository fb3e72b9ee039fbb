/*
 * Places map items on a Google map, either through a marker clustering manager or as plain map
 * markers, depending on each item's isClustered flag. The constructor installs a view-based
 * clustering algorithm sized to the screen and runs a first clustering pass. It then registers the
 * cluster manager with the layer's camera-idle, marker-click and info-window-click listener lists.
 * Clustered items are wrapped and remembered in markers, and plain ones in the inherited
 * googleMarkers map, so removeMarker can find the object that addMarker created.
 */
package app.map.layer;

import android.content.Context;
import android.os.RemoteException;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;
import app.map.MapItem;
import app.map.MapLayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MarkerLayer extends MapLayer
{
    public final ClusterManager<MarkerItem> clusterManager;
    public final MarkerStyle renderer;
    public final Map<MapItem<?>, MarkerItem> markers = new ConcurrentHashMap<>();

    public MarkerLayer(Context context, GoogleMap map)
    {
        super(context, map);

        clusterManager = new ClusterManager<>(context, map);
        renderer = new MarkerStyle(context.getApplicationContext(), map, clusterManager);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The algorithm is given the display size in pixels, which it uses as the visible area it
        // clusters.
        NonHierarchicalViewBasedAlgorithm<MarkerItem> algorithm = new NonHierarchicalViewBasedAlgorithm<>(dm.widthPixels, dm.heightPixels);
        algorithm.lock();
        try
        {
            // Items already held by the manager's default algorithm are copied over before the
            // swap, so nothing is lost when the algorithm is replaced.
            Algorithm<MarkerItem> oldAlgorithm = clusterManager.getAlgorithm();
            if (oldAlgorithm != null)
            {
                algorithm.addItems(oldAlgorithm.getItems());
            }
            clusterManager.setAlgorithm(algorithm);
        }

        finally
        {
            algorithm.unlock();
        }

        // Feeding in the current camera position lets the first clustering pass work on the area
        // already on screen, instead of waiting for the camera to move.
        if (algorithm.shouldReclusterOnMapMovement())
        {
            algorithm.onCameraChange(map.getCameraPosition());
        }
        clusterManager.cluster();

        // These inherited lists route map events to the manager; the camera-idle path is what
        // reclusters after the map moves, and newly added clustered items appear on that next
        // pass.
        cameraIdleListeners.add(clusterManager);
        markerClickListeners.add(clusterManager);
        infoWindowClickListeners.add(clusterManager);

        clusterManager.setRenderer(renderer);
    }

    @Override
    public void addMarker(MapItem<?> marker)
    {
        if (marker.isClustered())
        {
            MarkerItem item = new MarkerItem(marker);
            // Add the item under the clustering algorithm's lock
            clusterManager.getAlgorithm().lock();
            try
            {
                clusterManager.getAlgorithm().addItem(item);
            }
            finally
            {
                clusterManager.getAlgorithm().unlock();
            }
            markers.put(marker, item);
        }
        else
        {
            BitmapDescriptor markerIcon = marker.getIcon();
            // Plain items without an icon are skipped and leave no entry in googleMarkers, so
            // removing them later does nothing.
            if (markerIcon != null)
            {
                MarkerOptions options = new MarkerOptions();
                options.position(marker.getPosition());
                options.title(marker.getTitle());
                options.snippet(marker.getSnippet());
                options.icon(markerIcon);

                Marker googleMarker = map.addMarker(options);
                float[] position = marker.getAnchor();
                if (position != null)
                {
                    googleMarker.setAnchor(position[0], position[1]);
                }
                // Tagging the map marker with its item lets code that holds the marker get back to
                // the item.
                googleMarker.setTag(marker);

                googleMarkers.put(marker, googleMarker);
            }
        }
    }

    public void removeMarker(MapItem<?> marker)
    {
        // The branch must match the one taken in addMarker, so isClustered has to give the same
        // answer while the item is on the map; otherwise the lookup searches the other map and
        // nothing is removed.
        if (marker.isClustered())
        {
            // A null result means the item was never added or was already removed, and the
            // algorithm is left untouched.
            MarkerItem item = markers.remove(marker);
            if (item != null)
            {
                // Remove the item under the clustering algorithm's lock
                clusterManager.getAlgorithm().lock();
                try
                {
                    clusterManager.getAlgorithm().removeItem(item);
                }
                finally
                {
                    clusterManager.getAlgorithm().unlock();
                }
            }
        }
        else
        {
            Marker googleMarker = googleMarkers.remove(marker);
            if (googleMarker != null)
            {
                googleMarker.remove();
            }
        }
    }
}
