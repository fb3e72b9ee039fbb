package app.radar;

import network.ErrorInfo;

/**
 * Told the bytes RadarWebApi.sendRequest downloaded, or null with the error (null bytes and no
 * error when the server answered 403).
 */
public interface DownloadResponseHandler extends RadarWebApi.RequestCallback {
    void onResponse(byte[] data, ErrorInfo errorInfo);
}
