package app.consent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.NoticeClickAgreeEvent;
import io.didomi.sdk.events.NoticeClickDisagreeEvent;
import io.didomi.sdk.functionalinterfaces.DidomiEventListener;

/**
 * The app's consent step: shows the consent notice when a choice must be collected, and runs
 * onAccept or onDecline once the user has answered (or when no notice can be shown). Also answers
 * whether a purpose or vendor is allowed by the stored choice.
 */
public class ConsentFlow {
    public static Context context;
    public static Handler handler;
    public static Runnable onAccept;
    public static Runnable onDecline;

    public static final DidomiEventListener eventListener = new DidomiEventListener() {
        @Override
        public void onNoticeClickAgree(NoticeClickAgreeEvent event) {
            complete(true);
        }

        @Override
        public void onNoticeClickDisagree(NoticeClickDisagreeEvent event) {
            complete(false);
        }

        @Override
        public void onHideNotice(HideNoticeEvent event) {
            complete(true);
        }
    };

    /** Shows the notice when a choice is still to be made; else the step ends at once. */
    public static void show(Activity activity) {
        if (handler != null) handler.removeCallbacks(SplashTasks.timeoutTask);
        try {
            if (Didomi.getInstance().shouldConsentBeCollected()) {
                Didomi.getInstance().showNotice((FragmentActivity) activity);
                return;
            }
        } catch (Exception e) {
            complete(false);
            return;
        }
        complete(true);
    }

    /** Ends the step once: accepted runs onAccept, else onDecline. */
    public static void complete(boolean accepted) {
        Runnable next = accepted ? onAccept : onDecline;
        onAccept = null;
        onDecline = null;
        if (handler != null) handler.removeCallbacks(SplashTasks.timeoutTask);
        if (next != null) {
            if (handler != null) handler.post(next); else next.run();
        }
    }

    public static boolean isPurposeGranted(String purposeId) {
        try {
            return Boolean.TRUE.equals(Didomi.getInstance().getUserConsentStatusForPurpose(purposeId));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isVendorGranted(String vendorId) {
        try {
            return Boolean.TRUE.equals(Didomi.getInstance().getUserConsentStatusForVendor(vendorId));
        } catch (Exception e) {
            return false;
        }
    }
}
