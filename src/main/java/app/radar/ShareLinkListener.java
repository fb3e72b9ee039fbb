package app.radar;

import android.content.Context;

import com.appsflyer.CreateOneLinkHttpTask;

/** Receives the invite link made for a shared alert and hands it to the mail share. */
public final class ShareLinkListener implements CreateOneLinkHttpTask.ResponseListener {
    public final MailShareCallback share;
    public final Context context;

    public ShareLinkListener(MailShareCallback share, Context context) {
        this.share = share;
        this.context = context;
    }

    @Override
    public void onResponse(String link) {
        share.accept(link);
    }

    @Override
    public void onResponseError(String error) {
        // Shared without a link
        share.accept("");
    }
}
