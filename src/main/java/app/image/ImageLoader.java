package app.image;

import android.graphics.Bitmap;

import app.core.util.Logger;
import network.HttpTask;

public class ImageLoader
{
    public interface PhotoCallback{
        void onLoaded(ImageLoader photo);
    }

    public String id_incidence;
    public String url;
    public String source;
    public double latitude;
    public double longitude;
    public Bitmap bitmap;
    public HttpTask task;
    public boolean loading;

    public static Bitmap placeholder;
    /** The picture shown for a camera whose picture could not be loaded; decoded once by HttpTask. */
    public static Bitmap errorBitmap;

    /**
     * The HttpTask listener of one load: the loader the picture goes into and the callback told,
     * with that loader as the result, once the picture (or the error picture) is in place.
     */
    public static class PhotoLoaderOwner implements HttpTask.Listener {
        public final ImageLoader imageLoader;
        public final PhotoCallback callback;
        public final ImageLoader result;

        public PhotoLoaderOwner(ImageLoader imageLoader, PhotoCallback callback) {
            this.imageLoader = imageLoader;
            this.callback = callback;
            this.result = imageLoader;
        }
    }

    /**
     * A held bitmap triggers the callback at once. Otherwise one GET of source starts, and further
     * calls do nothing while loading is set.
     */
    public void load(final PhotoCallback callback)
    {
        if (bitmap != null){
            if(callback != null) callback.onLoaded(this);
        }else if (!loading) {
            loading = true;
            Logger.debug("CAM", "url=" + source);
            HttpTask task = new HttpTask();
            task.method = "GET";
            task.listener = new PhotoLoaderOwner(this, callback);
            task.params = null;
            task.execute(source);
            this.task = task;
        }
    }

    /**
     * Does nothing during a load. Otherwise it drops the bitmap so load fetches again.
     */
    public void reload(final PhotoCallback listener)
    {
        if (!loading) {
            bitmap = null;
            load(listener);
        }
    }
}
