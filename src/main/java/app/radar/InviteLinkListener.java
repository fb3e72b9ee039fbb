package app.radar;

import android.content.Context;

import com.appsflyer.CreateOneLinkHttpTask;
import com.bridemex.radars_uk_free.R;

/**
 * Receives the invite link made for "recommend the app" and lets the user share it.
 */
public final class InviteLinkListener implements CreateOneLinkHttpTask.ResponseListener {
    public final Context context;

    public InviteLinkListener(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(String link) {
        AppUtils.shareContent(context, context.getString(R.string.mail_subj), context.getString(R.string.share_invite_text, link), null);
    }

    @Override
    public void onResponseError(String error) {
        // Shared without a link
        onResponse("");
    }
}
