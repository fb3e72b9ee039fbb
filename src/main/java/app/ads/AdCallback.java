package app.ads;

/**
 * Every method is a no-op, so subclasses override only the events they need.
 */
public class AdCallback {

    /** Called when ad is loaded, is now ready to show.  */
    public void onLoaded()   {}

    /** Called when ad is closed by user.  */
    public void onClosed()   {}

    /** Called when the ad failed to load or to show.  */
    public void onFailed(int error)   {}

}
