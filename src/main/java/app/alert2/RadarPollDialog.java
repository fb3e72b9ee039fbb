/*
 * Timed poll dialog that asks the user to confirm or reject a radar and closes itself after five
 * seconds. showRadar stores the radar, shows the dialog and animates a progress bar from 0 to its
 * maximum over 5000 ms at a linear rate; when the animation ends, the dialog dismisses itself. A
 * tap on the content cancels the dialog. The two buttons call sendVote, which dismisses first and
 * then sends a radar confirmation with PollResultCallback, or for category 11 an alert
 * confirmation with GpsStopCallbackVariant.
 */
package app.alert2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.bridemex.radars_uk_free.R;

import app.radar.AppConfig;
import app.radar.RadarWebApi;
import app.alert.RadarAlert;

public class RadarPollDialog extends AppDialog {
    public ProgressBar progressBar;
    public AnimatorSet animator;
    public RadarAlert radar;

    public RadarPollDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.radar_poll_dialog);

        // Tap this dialog to cancel
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // showRadar reads progressBar after calling show(), which runs onCreate on the first show,
        // so the field is set by then.
        progressBar = findViewById(R.id.progressView);
        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVote(RadarPollDialog.this, true);
            }
        });
        findViewById(R.id.wrongButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVote(RadarPollDialog.this, false);
            }
        });
    }

    public void showRadar(RadarAlert radar) {
        // A radar arriving while the poll is visible is dropped, and the current radar and timer
        // keep running.
        if (isShowing()) {
            return;
        }

        this.radar = radar;

        show();

        // The listener is removed before cancel; otherwise cancel would fire onAnimationEnd and
        // dismiss the dialog that was just shown.
        if (animator != null) {
            animator.removeListener(animatorListener);
            animator.cancel();
            animator = null;
        }

        progressBar.setProgress(0);
        animator = new AnimatorSet().setDuration(5000);
        animator.setInterpolator(linearInterpolator);
        animator.play(ObjectAnimator.ofInt(progressBar, "progress", progressBar.getMax()));
        animator.start();
        animator.addListener(animatorListener);
    }

    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();

    public final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Uses the animator field, not the animation argument; any exception from dismiss is
            // swallowed so the timer end cannot crash.
            animator.removeListener(animatorListener);
            try {
                dismiss();
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animator.removeAllListeners();
        }
    };

    /**
     * Cancelling the dialog also ends here, so every close stops and drops the timer before the
     * window goes away.
     */
    @Override
    public void dismiss() {
        if (animator != null) {
            animator.removeListener(animatorListener);
            animator.cancel();
            animator = null;
        }

        super.dismiss();
    }

    /**
     * Dismisses before sending, so the timer stops and the dialog closes at once; the event is
     * logged whichever button was pressed.
     */
    public static void sendVote(final RadarPollDialog dlg, boolean mine) {
        dlg.dismiss();
        AppConfig.Events.logEvent(dlg.getContext(), "rate_Alert", null, 3);

        RadarAlert radar = dlg.radar;
        // Category 11 entries are voted on by id through confirmAlert; all other categories send
        // the whole radar to confirmRadar.
        if (radar.category != 11) {
            // Confirm radar
            RadarWebApi.confirmRadar(radar, mine, new PollResultCallback(dlg));
        } else {
            // Confirm alert
            RadarWebApi.confirmAlert(radar.id, mine, new GpsStopCallbackVariant(mine));
        }
    }
}
