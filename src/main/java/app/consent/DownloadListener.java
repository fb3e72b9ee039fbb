package app.consent;

/**
 * Receives the body of a downloaded file, or the error body ("" when there is none).
 */
public interface DownloadListener extends ConfigSource {

    void onSuccess(String response);

    void onFailure(String response);
}
