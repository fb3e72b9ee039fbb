/*
 * Puts a road camera from the cameras database on the map. Its position is the camera's latitude
 * and longitude, its title is its incidence id, it has no snippet, and its icon is the road-camera
 * drawable. isClustered is false because the item is not a RadarAlert.
 */
package app.map;

import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.bridemex.radarbot.RadarApp;
import com.bridemex.radars_uk_free.R;

import app.image.ImageLoader;

/** A road camera on the map; its popup shows the camera's picture. */
public class CameraItem extends MapItem<ImageLoader> {

    public CameraItem(ImageLoader camera) {
        super(camera);
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(item.latitude, item.longitude);
    }

    @Override
    public String getTitle() {
        return item.id_incidence;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public BitmapDescriptor getIcon() {
        // The drawable is decoded into a new bitmap on every call.
        return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                RadarApp.getAppContext().getResources(), R.drawable.icono_camara_carretera));
    }
}
