package app.login;

import android.view.View;

import androidx.core.util.Consumer;

import com.bridemex.radarbot.user.EmailLoginActivity;
import com.renroren.ui.TextLink;

/**
 * "Resend": asks for the confirmation mail again with the same address and login id. The link
 * hides while the request runs and comes back if it fails.
 */
public final class ResendLinkAction implements Consumer<TextLink> {
    public final EmailLoginActivity activity;

    public ResendLinkAction(EmailLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(TextLink link) {
        link.setVisibility(View.INVISIBLE);
        activity.requestConfirmation(new LinkRestorer(link));
    }

    public static final class LinkRestorer implements Consumer<Boolean> {
        public final TextLink link;

        public LinkRestorer(TextLink link) {
            this.link = link;
        }

        @Override
        public void accept(Boolean sent) {
            if (!sent) {
                link.setVisibility(View.VISIBLE);
            }
        }
    }
}
