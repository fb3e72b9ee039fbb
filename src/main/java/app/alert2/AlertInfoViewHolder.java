/*
 * Shows the detail panel for a radar alert taken from a map item and wires its voting, deletion
 * and sharing actions. bindView fills distance, time, label and the ok/ko counts, and shows the
 * user icon and the delete button only when the local database holds the alert as a speed camera.
 * confirm and onProblemClicked send a positive or negative vote through RadarWebApi.confirmAlert.
 * They disable the buttons until deleteCallback re-enables them, and a successful vote stores the
 * alert id in the static set and schedules a refresh. shareRadar builds a text message and an
 * image, then generates an invite link that carries the alert id.
 */
package app.alert2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.bridemex.radars_uk_free.R;

import app.ads.InterstitialAd;
import app.alert.RadarAlert;
import app.alert.RadarDatabase;
import app.core.util.Logger;
import app.radar.AppUtils;
import app.radar.MailShareCallback;
import app.radar.RadarWebApi;
import app.radar.ShareLinkListener;
import app.map.MapItem;
import network.ErrorInfo;
import ui.ToastHelper;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class AlertInfoViewHolder extends RadarInfoFragment {
    public final RadarAlert alert;

    public AlertInfoViewHolder(MapItem mapItem) {
        super(mapItem);
        // The map item must hold a RadarAlert, otherwise this cast throws ClassCastException.
        this.alert = (RadarAlert) mapItem.getItem();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout params and the caller attaches the
        // returned view.
        View view = inflater.inflate(R.layout.alert_info, parent, false);
        return view;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);

        TextView distanceView = view.findViewById(R.id.text_distance);
        distanceView.setText(AppUtils.formatDistance(alert));

        TextView timeView = view.findViewById(R.id.text_time);
        timeView.setText(AppUtils.formatTime(alert));

        TextView descriptionView = view.findViewById(R.id.text_description);
        descriptionView.setText(alert.label);
        // A null or empty label hides the description instead of leaving a blank line.
        descriptionView.setVisibility(TextUtils.isEmpty(alert.label) ? View.GONE : View.VISIBLE);

        // Whether the alert is the user's own is decided by a lookup in the local database, not by
        // fields of the alert.
        boolean hasUserAlert = RadarDatabase.getInstance().hasSpeedCamera(alert);
        view.findViewById(R.id.icon_user).setVisibility(hasUserAlert ? View.VISIBLE : View.GONE);

        // The listener is attached in every case, but it can only fire when the button is visible,
        // that is, for the user's own alerts.
        view.findViewById(R.id.button_action).setVisibility(hasUserAlert ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.button_action).setOnClickListener(new DeleteAlertClickListener(this));

        TextView okView = view.findViewById(R.id.text_ok_count);
        okView.setText(String.valueOf(alert.okCount));

        TextView koView = view.findViewById(R.id.text_ko_count);
        koView.setText(String.valueOf(alert.koCount));

        // Alerts voted on in this process are in the static set, so binding them again triggers a
        // refresh; other alerts are never refreshed from here.
        final boolean deleted = deletedAlertIds.contains(alert.id);
        if (hasUserAlert || deleted) {
            scheduleRefresh();
        }

    }

    // Ids de las alertas valoradas desde la aplicación, para actualizar
    // el mensaje con el número de confirmaciones tras los cambios.
    public final static HashSet<Integer> deletedAlertIds = new HashSet<>();

    /**
     * Shared by both vote methods; buttons are re-enabled first, so they become usable again on
     * success and on error alike.
     */
    public final RadarWebApi.JsonCallback deleteCallback = new RadarWebApi.JsonCallback()
    {
        @Override
        public void onResult(JSONObject response, ErrorInfo errorInfo)
        {
            setButtonsClickable(true);

            if (errorInfo == null) {
                // The set is static, so the id outlives this holder and later binds of the same
                // alert still schedule a refresh.
                deletedAlertIds.add(alert.id);

                // Actualiza el mensaje
                scheduleRefresh();

                // The context is null once the fragment is detached, and the toast is then skipped
                // while the id is still recorded.
                if (getContext() != null) {
                    ToastHelper.makeText(getContext(), R.string.score_sent, Toast.LENGTH_LONG).toast.show();
                }
            } else {
                showError();
            }
        }
    };

    @Override
    public void confirm() {
        Logger.debug("ALERT", "confirm!!!");
        setButtonsClickable(false);
        // true sends a confirmation vote; onProblemClicked sends false through the same callback.
        RadarWebApi.confirmAlert(alert.id, true, deleteCallback);
    }

    @Override
    public void onProblemClicked() {
        setButtonsClickable(false);
        RadarWebApi.confirmAlert(alert.id, false, deleteCallback);
    }

    @Override
    public void shareRadar() {
        Context context = getContext();
        // getContext is used without a null check, so sharing assumes the fragment is still
        // attached.
        StringBuilder sb = new StringBuilder(context.getString(R.string.share_alert_message));
        sb.append('\n');
        sb.append(radar.getDescription());
        if (!TextUtils.isEmpty(alert.label)) {
            sb.append(": ");
            sb.append(radar.label);
        }
        sb.append('\n');
        // The name line is appended only when the name is non-empty, so no blank line is left for
        // alerts without one.
        if (!TextUtils.isEmpty(alert.name)) {
            sb.append(alert.name);
            sb.append('\n');
        }

        sb.append("");

        HashMap<String, String> linkParams = new HashMap<>();
        // The deep link carries the id under the key id_alert.
        linkParams.put("id_alert", String.valueOf(radar.id));

        Context appContext = getContext();
        String message = sb.toString();
        File imagePath = createShareImage();
        InterstitialAd interstitialAd = AppUtils.interstitialAd;
        MailShareCallback mailShareCallback = new MailShareCallback(appContext, message, imagePath);
        // Link generation finishes asynchronously; ShareLinkListener receives the link and passes
        // it on together with the mail callback that holds the message and the image file.
        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(appContext);
        linkGenerator.addParameters(linkParams);
        linkGenerator.generateLink(appContext, new ShareLinkListener(mailShareCallback, appContext));
    }

}
