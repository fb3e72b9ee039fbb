/*
 * Handles the share-app deep link without reading the link's contents: it opens the share flow
 * with the mail subject and the invite text, passing null as the last argument.
 */
package app.radar;

import androidx.core.util.Consumer;

import com.bridemex.radarbot.MainActivity;
import com.bridemex.radars_uk_free.R;

import app.deeplink.DeepLink;

/** Deep link "shareapp": lets the user share the app's invite text. */
public final class ShareAppAction implements Consumer<DeepLink> {
    public final MainActivity activity;

    public ShareAppAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(DeepLink deepLink) {
        AppUtils.shareContent(activity, activity.getString(R.string.mail_subj), activity.getString(R.string.share_app_text), null);
    }
}
