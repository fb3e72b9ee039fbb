package app.radar;

import com.bridemex.radarbot.Splash;

import app.billing.BillingManager;

/**
 * The store's answer to the purchase Splash starts; whatever it is, the start goes on with next.
 */
public final class PurchaseCallback implements BillingManager.Callback
{
    public final Splash splash;
    public final Runnable next;

    public PurchaseCallback(Splash splash, Runnable next) {
        this.splash = splash;
        this.next = next;
    }

    @Override
    public final void onResult(BillingManager.Status status) {
        this.splash.mainHandler.post(this.next);
    }
}
