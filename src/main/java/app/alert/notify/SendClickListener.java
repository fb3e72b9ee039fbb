package app.alert.notify;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.bridemex.radars_uk_free.R;

import app.radar.RadarWebApi;
import network.ErrorInfo;
import ui.ToastHelper;

import org.json.JSONObject;

/**
 * Sends the report (mode 0, with its problem type) or the new radar (mode 1) to
 * ws_notify_radar.php, then leaves the screen; the answer is shown when it arrives.
 * The radar is named by its key and the place it was at (latitud/longitud), as
 * ws_confirm_radar.php names it; the edited type, speed, point, address and comment follow.
 */
public final class SendClickListener implements View.OnClickListener {
    public final EditRadarFragment fragment;

    public SendClickListener(EditRadarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.message = fragment.micEditText.getText();
        EditRadarFragment.RadarData source = fragment.sourceRadar;
        EditRadarFragment.RadarData radar = fragment.modifiedRadar;

        RadarWebApi.FormParams params = RadarWebApi.locationParams(source.latitude, source.longitude);
        params.put("modo", String.valueOf(fragment.mode));
        params.put("problema", String.valueOf(fragment.problemType));
        params.put("id_radar", String.valueOf(source.key));
        params.put("tipo_radar", String.valueOf(radar.type));
        params.put("velocidad", String.valueOf(radar.speed));
        params.put("latitud_radar", RadarWebApi.formatCoordinate(radar.latitude));
        params.put("longitud_radar", RadarWebApi.formatCoordinate(radar.longitude));
        if (radar.address != null) {
            params.put("direccion", radar.address);
        }
        params.put("texto", fragment.message != null ? fragment.message : "");

        final Context context = fragment.getContext().getApplicationContext();
        RadarWebApi.postToServer(RadarWebApi.buildUrl("ws_notify_radar.php"), params, new RadarWebApi.JsonCallback() {
            @Override
            public void onResult(JSONObject response, ErrorInfo error) {
                int message = error == null ? R.string.report_sent : R.string.service_error;
                ToastHelper.makeText(context, message, Toast.LENGTH_LONG).toast.show();
            }
        });

        // Back to the map
        Activity activity = fragment.getActivity();
        if (activity != null)
            activity.onBackPressed();
    }
}
