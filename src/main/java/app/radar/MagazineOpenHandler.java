/*
 * Handles a deep link by casting the item to DeepLink and opening the magazine browser with its
 * rb_magazine_id parameter, or an empty string when the parameter is absent, then calling
 * AppUtils.showInterstitial with true.
 */
package app.radar;

import androidx.core.util.Consumer;

import com.bridemex.radarbot.MainActivity;
import com.bridemex.radarbot.magazine.MagazineBrowserActivity;

import app.deeplink.DeepLink;

public final class MagazineOpenHandler implements Consumer {
    public final MainActivity activity;

    public MagazineOpenHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object item) {
        MainActivity mainActivity = activity;
        // Any item that is not a DeepLink makes this cast throw ClassCastException.
        DeepLink deepLink = (DeepLink) item;
        MainActivity instance = MainActivity.instance;

        MagazineBrowserActivity.open(mainActivity, deepLink.getParam("rb_magazine_id", ""));
        AppUtils.showInterstitial(true, null);
    }
}
