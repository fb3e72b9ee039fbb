// Stand-in for the Didomi consent SDK's io.didomi.sdk.exceptions.DidomiNotReadyException (the SDK is not served):
// thrown by the facade when it is called before the SDK is ready.
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {
    public DidomiNotReadyException() {
        super("Didomi SDK is not ready. Use the onReady callback to access this method.");
    }
}
