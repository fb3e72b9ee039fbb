package app.consent;

/**
 * Marker for the callbacks HttpRequester reports to: DownloadListener or ConfigResponseListener.
 */
public interface ConfigSource {
}
