// Stand-in for com.appsflyer.CreateOneLinkHttpTask (af-android-sdk): only its ResponseListener,
// which receives an invite link from LinkGenerator.generateLink.
package com.appsflyer;

public class CreateOneLinkHttpTask {
    public interface ResponseListener {
        void onResponse(String oneLinkUrl);

        void onResponseError(String error);
    }
}
