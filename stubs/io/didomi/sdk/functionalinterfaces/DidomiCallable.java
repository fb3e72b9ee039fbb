// Stand-in for the Didomi consent SDK's io.didomi.sdk.functionalinterfaces.DidomiCallable (the SDK is not served):
// the action run once the SDK is ready.
package io.didomi.sdk.functionalinterfaces;

public interface DidomiCallable {
    void call() throws Exception;
}
