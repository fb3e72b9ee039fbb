// Stand-in for the Didomi consent SDK's io.didomi.sdk.ConsentStatus (the SDK is not served).
package io.didomi.sdk;

public enum ConsentStatus {
    ENABLE,
    DISABLE,
    UNKNOWN
}
