package app.ads.reward;

/**
 * Listeners that need to react to errors should override onError, since the default does nothing.
 */
public class RewardCallback {

    /** Called when ad is loaded.  */
    public void onLoaded()   {}

    /** Called when ad is closed.  */
    public void onClosed()   {}

    /** Called when ad cannot be loaded or showed.  */
    public void onError(int error)   {}

}
