package app.radar;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import network.ErrorInfo;

/**
 * The error side of RadarWebApi.sendRequest: tells the download's handler the HTTP status (-1
 * when there was no answer) and the error's message.
 */
public final class RequestErrorListener implements Response.ErrorListener {
    public final RadarWebApi.RequestCallback callback;

    public RequestErrorListener(RadarWebApi.RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        RadarWebApi.logRequestResult(error);
        NetworkResponse response = error.networkResponse;
        ErrorInfo errorInfo = new ErrorInfo(response != null ? response.statusCode : -1, error.getLocalizedMessage());
        if (callback != null) {
            ((DownloadResponseHandler) callback).onResponse(null, errorInfo);
        }
    }
}
