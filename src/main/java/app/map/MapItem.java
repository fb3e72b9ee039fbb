package app.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import app.alert.AlertRenderer;
import app.alert.RadarAlert;

/**
 * One thing shown on the map: a radar or user alert (RadarAlert), or a road camera (CameraItem).
 * Layers key their markers by it, and a marker's tag points back at it.
 */
public class MapItem<T> {
    public final T item;

    public MapItem(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    /** Radars and alerts go through the clustering layer. */
    public boolean isClustered() {
        return item instanceof RadarAlert;
    }

    public LatLng getPosition() {
        RadarAlert radar = (RadarAlert) item;
        return new LatLng(radar.latitude, radar.longitude);
    }

    public String getTitle() {
        return ((RadarAlert) item).getDescription();
    }

    public String getSnippet() {
        return ((RadarAlert) item).name;
    }

    /** The radar's map icon; null when its type has no image. */
    public BitmapDescriptor getIcon() {
        Bitmap bitmap = AlertRenderer.renderAlert('i', (RadarAlert) item);
        return bitmap != null ? BitmapDescriptorFactory.fromBitmap(bitmap) : null;
    }

    /** Anchor of the icon (u, v); null keeps the default, the bottom centre on the point. */
    public float[] getAnchor() {
        return null;
    }
}
