// Stand-in for the Didomi consent SDK's io.didomi.sdk.DidomiInitializeParameters (the SDK is not served): what
// Didomi.initialize is given. Only the API key is set by the app; the rest keep the SDK's defaults.
package io.didomi.sdk;

public class DidomiInitializeParameters {
    public final String apiKey;
    public String localConfigurationPath;
    public String remoteConfigurationUrl;
    public boolean disableDidomiRemoteConfig = true;
    public String noticeId;
    public String tvNoticeId;

    public DidomiInitializeParameters(String apiKey) {
        this.apiKey = apiKey;
    }
}
