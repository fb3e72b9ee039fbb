package app.radar;

import androidx.core.util.Consumer;

import com.bridemex.radarbot.MainActivity;

import app.deeplink.DeepLink;

/** Deep link "rateus": opens the app's page in the store. */
public final class RateUsAction implements Consumer<DeepLink> {
    public final MainActivity activity;

    public RateUsAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(DeepLink deepLink) {
        AppUtils.rateApp(activity);
    }
}
