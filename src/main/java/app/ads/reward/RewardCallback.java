package app.ads.reward;

/**
 * Listeners that can receive errors must override onError, since the default throws.
 */
public class RewardCallback {

    /** Called when ad is loaded.  */
    public void onLoaded()   {}

    /** Called when ad is closed.  */
    public void onClosed()   {}

    /** Called when ad cannot be loaded or showed.  */
    public void onError(int error)   { throw new NullPointerException(); }

}
