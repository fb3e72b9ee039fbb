/*
 * Applies the web service's reliability answer to the popup's radar and refreshes the display; an
 * error or a null response changes nothing.
 */
package app.alert2;

import app.radar.RadarWebApi;
import network.ErrorInfo;

import org.json.JSONObject;

// Reliability (1..4) of a mobile radar from the web service; the popup shows it
public final class ReliabilityResponseCallback implements RadarWebApi.JsonCallback {
    public final RadarInfoFragment fragment;

    public ReliabilityResponseCallback(RadarInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(JSONObject response, ErrorInfo errorInfo) {
        if (errorInfo == null && response != null) {
            // A missing key yields the current level; a level outside 1..4, such as 5, is dropped,
            // yet the display still refreshes.
            int level = response.optInt("reliability", fragment.radar.reliability);
            if (level >= 1 && level <= 4) {
                fragment.radar.reliability = level;
            }
            fragment.updateReliability();
        }
    }
}
