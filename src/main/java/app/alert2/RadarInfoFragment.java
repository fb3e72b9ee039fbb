/*
 * Info panel for one radar taken from a map item: it shows the radar's description, name and
 * reliability, and offers confirm, report-problem and share buttons. Confirm, and report-problem
 * for category 1, send a vote through RadarWebApi.confirmRadar with statusCallback. That callback
 * records the radar id in the static sentRadarIds set, greys the buttons through
 * DisableButtonsTask and fetches the reliability again. bindView must run before the other
 * methods, because it assigns the view fields they use.
 */
package app.alert2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridemex.radarbot.ui.ReliabilityBarView;
import com.bridemex.radarbot.useralerts.EditRadarActivity;
import com.bridemex.radars_uk_free.R;

import app.radar.AppUtils;
import app.radar.BaseActivity;
import app.radar.LazyView;
import app.radar.RadarWebApi;
import app.ads.InterstitialAd;
import app.alert.AlertRenderer;
import app.alert.RadarAlert;
import app.alert.notify.EditRadarFragment;
import app.map.MapItem;
import app.skin.SkinTinter;
import app.ui.dialog.CustomAlertDialog;
import network.ErrorInfo;
import ui.ToastHelper;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import app.core.util.AppHelpers;

public class RadarInfoFragment extends LazyView {
    /**
     * Ids of radars whose vote got a successful reply, shared by every instance; nothing in this
     * class removes entries, so a panel opened later starts with its buttons greyed.
     */
    public static final HashSet<Integer> sentRadarIds = new HashSet<>();
    public final RadarAlert radar;

    public View header;
    public Button shareButton, problemButton, confirmButton;
    public TextView reliabilityText;
    public ReliabilityBarView reliabilityBar;

    public RadarInfoFragment(MapItem source) {
        super(source);
        // The map item must wrap a RadarAlert, or this cast throws ClassCastException.
        this.radar = (RadarAlert) source.getItem();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.radar_info, container, false);
    }

    @Override
    public void bindView(View view) {
        header = view.findViewById(R.id.header);

        TextView title = view.findViewById(R.id.text_name);
        title.setText(radar.getDescription());

        TextView address = view.findViewById(R.id.text_address);
        address.setText(radar.name);

        reliabilityText = view.findViewById(R.id.text_reliability);
        reliabilityBar = view.findViewById(R.id.reliability_bar);

        // Must follow the lookups of header, reliabilityText and reliabilityBar, which
        // updateReliability writes to; it draws the stored level before any server reply.
        updateReliability();
        // Only category 1 radars actually query the server here.
        fetchRadarStatus();

        confirmButton = view.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));

        problemButton = view.findViewById(R.id.button_problem);
        problemButton.setOnClickListener(new ProblemClickListener(this));

        shareButton = view.findViewById(R.id.button_share);
        shareButton.setOnClickListener(new ShareClickListener(this));

        // Set text for users alerts
        problemButton.setText(radar.category == 1 ||
                radar.category == 11 ?
                R.string.not_exists :
                R.string.report_problem);

        // Runs after setText above, because the line limit depends on the final label text.
        updateMaxLines(confirmButton);
        updateMaxLines(problemButton);
        updateMaxLines(shareButton);

        // Reopening the panel for a radar already voted on in this process greys the buttons
        // again.
        if (sentRadarIds.contains(radar.radarId)) {
            scheduleRefresh();
        }
    }

    /**
     * Queues DisableButtonsTask on the view's message queue instead of changing the buttons
     * directly; it needs the bound view from getView().
     */
    public void scheduleRefresh() {
        getView().post(new DisableButtonsTask(this));
    }

    /**
     * Allows two lines only when the label has a space or newline where it can break: "Report
     * problem" gets 2, "Share" gets 1.
     */
    public final void updateMaxLines(Button button) {
        boolean hasSpace = (button.getText().toString().indexOf(' ') != -1) ||
                (button.getText().toString().indexOf('\n') != -1);
        button.setMaxLines(hasSpace ? 2 : 1);
    }

    /**
     * Renders the radar to a bitmap and saves it through AppUtils.saveBitmap under the radar
     * description as file name; returns null when rendering yields no bitmap, and that null is
     * passed on to shareContent.
     */
    public File createShareImage() {
        Bitmap bmp = AlertRenderer.renderAlert('a', radar);
        if (bmp != null) {
            return AppUtils.saveBitmap(getContext(), bmp, radar.getDescription() + ".jpg",
                    Bitmap.CompressFormat.PNG);
        }

        return null;
    }

    /**
     * Shows a generic service error dialog, or does nothing when the fragment has no context.
     */
    public void showError() {
        if (getContext() == null) {
            return;
        }

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
        builder.setTitle(R.string.error);
        builder.setMessage(R.string.service_error);
        builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, null);
        builder.show();
    }

    /**
     * Maps the stored reliability to a colour and a label. The colour tints the header at
     * shade(color, 0.75f, 1f) and the text, and the level indexes the reliability string array, so
     * it must stay within that array; level 3, for example, puts levels[3] into reliability_fmt.
     */
    public final void updateReliability() {
        if (getContext() == null) {
            return;
        }

        int level = radar.reliability;
        // Level 0 is drawn as 1 without writing back to radar.reliability, unlike
        // fetchRadarStatus.
        if (level == 0) {
            level = 1;
        }

        int color = AppUtils.reliabilityColor(level);
        SkinTinter.tintView(header, AppHelpers.shade(color, 0.75f, 1f), 0);

        String[] levels = getContext().getResources().getStringArray(R.array.reliability);
        String text = getContext().getString(R.string.reliability_fmt, levels[level]);
        reliabilityText.setText(text);
        reliabilityText.setTextColor(AppUtils.reliabilityColor(level));

        reliabilityBar.setLevelAnimated(level, true);
    }

    /**
     * Builds the share text from the share message, a newline, the description, and ": name" when
     * the name is non-empty, then a newline. The combined text becomes the format string for
     * String.format, with the link as its only argument.
     */
    public void shareRadar() {
        Context context = getContext();
        StringBuilder message = new StringBuilder(context.getString(R.string.share_radar_message));
        message.append('\n');
        message.append(radar.getDescription());
        if (!TextUtils.isEmpty(radar.name)) {
            message.append(": ");
            message.append(radar.name);
        }
        StringBuilder format = message.append('\n').append("");

        // LinkedHashMap keeps insertion order, so query parameters appear in the link in the order
        // they are put.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("", String.valueOf(radar.radarId));
        InterstitialAd interstitial = AppUtils.interstitialAd;

        // Build the share link with its query parameters
        StringBuilder link = new StringBuilder("https://links.example/ONELINK_TEMPLATE_ID/");
        link.append("seeradar");
        // The first parameter is preceded by '?' and later ones by '&', each as key=value without
        // URL encoding; keys a and b with values 1 and 2 would give seeradar?a=1&b=2.
        boolean first = true;
        for (String key : params.keySet()) {
            link.append(first ? '?' : '&');
            link.append(key);
            link.append('=');
            link.append(params.get(key));
            first = false;
        }
        String url = link.toString();

        AppUtils.shareContent(context, context.getString(R.string.mail_subj),
                String.format(format.toString(), url), createShareImage());
    }

    /**
     * Category 1 radars get a negative vote sent directly, with clicks blocked until
     * statusCallback answers; every other category opens EditRadarActivity in problem-report mode,
     * with the radar's data in an args bundle.
     */
    public void onProblemClicked() {
        if (this.radar.category == 1) {
            setButtonsClickable(false);
            RadarWebApi.confirmRadar(this.radar, false, statusCallback);
        } else {
            // Open the radar editor
            BaseActivity activity = BaseActivity.getActivity();
            // The intent is built with the fragment's context but started from the current
            // BaseActivity.
            Context context = getContext();
            RadarAlert radar = this.radar;
            Intent intent = new Intent(context, EditRadarActivity.class);
            String tag = EditRadarFragment.TAG;
            Bundle args = new Bundle(2);
            args.putInt(EditRadarFragment.KEY_MODE, 0);
            args.putInt(EditRadarFragment.KEY_PROBLEM, 1);
            args.putParcelable(EditRadarFragment.KEY_SOURCE_RADAR, new EditRadarFragment.RadarData(radar));
            intent.putExtra("args", args);
            activity.startActivity(intent);
        }
    }

    // Disable buttons while waiting for the server response
    public void setButtonsClickable(boolean flag) {
        // Uses setClickable, not setEnabled, so the buttons keep their look while a request is
        // pending; DisableButtonsTask is what greys them.
        confirmButton.setClickable(flag);
        problemButton.setClickable(flag);
    }

    /**
     * Shared reply handler for confirm and problem votes. On success the radar id is remembered
     * and the buttons greyed; a toast and a reliability refresh follow only while the fragment
     * still has a context.
     */
    public final RadarWebApi.JsonCallback statusCallback = new RadarWebApi.JsonCallback() {
        @Override
        public void onResult(JSONObject response, ErrorInfo error) {
            // Clicks are restored on every reply, so after an error the buttons can be used again
            // for a retry.
            setButtonsClickable(true);
            if (error == null) {
                sentRadarIds.add(radar.radarId);
                scheduleRefresh();

                if (getContext() != null) {
                    ToastHelper.makeText(getContext(), R.string.score_sent, 1).toast.show();
                    fetchRadarStatus();
                }
            } else {
                showError();
            }
        }
    };

    /**
     * Sends a positive vote through the same path as the category 1 problem vote.
     */
    public void confirm() {
        setButtonsClickable(false);
        RadarWebApi.confirmRadar(radar, true, statusCallback);
    }

    /**
     * Only category 1 radars have their reliability fetched; the reply goes to
     * ReliabilityResponseCallback along with this fragment.
     */
    public final void fetchRadarStatus() {
        RadarAlert radar = this.radar;
        if (radar.category != 1) {
            return;
        }

        // Unlike updateReliability, this writes 1 back into the RadarAlert object itself before
        // the request.
        if (radar.reliability == 0) {
            // Default to the lowest reliability level
            radar.reliability = 1;
        }

        RadarWebApi.getRadarReliability(radar, new ReliabilityResponseCallback(this));
    }
}
