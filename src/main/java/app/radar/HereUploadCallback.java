package app.radar;

import androidx.core.util.Consumer;

import network.ErrorInfo;

import org.json.JSONObject;

/**
 * The answer of the HERE ingest service to a location upload: its JSON goes to the callback, or
 * an error (code -1) when there was no readable answer.
 */
public final class HereUploadCallback implements Consumer {
    public final RadarWebApi.JsonCallback callback;

    public HereUploadCallback(RadarWebApi.JsonCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object json) {
        if (callback != null) {
            callback.onResult((JSONObject) json, json == null ? new ErrorInfo(-1, "No answer from the ingest service") : null);
        }
    }
}
