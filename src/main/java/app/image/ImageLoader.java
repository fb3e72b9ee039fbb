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
            task.listener = new HttpTask.Listener(){};
            task.body = null;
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
