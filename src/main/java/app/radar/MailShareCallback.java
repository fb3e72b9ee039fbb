/*
 * Receives an email address as the consumed value, formats it into the stored text, shares that
 * text under the mail subject with the attachment, then logs an invite through ShareInviteHelper.
 */
package app.radar;

import android.content.Context;

import app.core.util.Consumer;

import com.appsflyer.share.ShareInviteHelper;
import com.bridemex.radars_uk_free.R;

import java.io.File;

public final class MailShareCallback implements Consumer {
    public final Context context;
    public final String format;
    public final File attachment;

    public MailShareCallback(Context context, String format, File attachment) {
        this.context = context;
        this.format = format;
        this.attachment = attachment;
    }

    @Override
    public final void accept(Object value) {
        Context context = this.context;
        String format = this.format;
        File attachment = this.attachment;
        // The value must be a String; any other type fails this cast.
        String email = (String) value;
        AppUtils.shareContent(context, context.getString(R.string.mail_subj), String.format(format, email), attachment);
        ShareInviteHelper.logInvite(context, "any_channel", null);
    }
}
