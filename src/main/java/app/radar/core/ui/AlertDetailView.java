/*
 * Lazily built map popup for an item that holds an ImageLoader. The view is inflated from
 * camera_popup, and bindView shows the camera's id_incidence as its name. The camera's load then
 * reports back through onLoaded, which puts the bitmap into the image view.
 */
package app.radar.core.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridemex.radars_uk_free.R;

import app.image.ImageLoader;
import app.map.MapItem;
import app.radar.LazyView;

/** Popup of a road camera on the map: its name and its latest picture. */
public class AlertDetailView extends LazyView implements ImageLoader.PhotoCallback {
    public final ImageLoader camera;
    public ImageView imageView;

    public AlertDetailView(MapItem item) {
        super(item);
        // The cast throws ClassCastException when the map item holds anything other than an
        // ImageLoader.
        camera = (ImageLoader) item.getItem();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.camera_popup, container, false);
    }

    @Override
    public void bindView(View view) {
        TextView name = view.findViewById(R.id.text_name);
        name.setText(camera.id_incidence);
        imageView = view.findViewById(R.id.cameraImage);
        camera.load(this);
    }

    @Override
    public void onLoaded(ImageLoader photo) {
        // imageView is only set in bindView, so a load without a bitmap, or one that finishes
        // before binding, leaves the image unchanged.
        if (imageView != null && photo.bitmap != null) {
            imageView.setImageBitmap(photo.bitmap);
        }
    }
}
