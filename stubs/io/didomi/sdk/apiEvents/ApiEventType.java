// Stand-in for the Didomi consent SDK's io.didomi.sdk.apiEvents.ApiEventType (the SDK is not served): the types of
// the events sent to the consent API's "events" endpoint, with their JSON names.
package io.didomi.sdk.apiEvents;

import com.google.gson.annotations.SerializedName;

public enum ApiEventType {
    @SerializedName("consent.given")
    CONSENT_GIVEN,
    @SerializedName("ui.action.purposechanged")
    UI_ACTION_PURPOSE_CHANGED,
    @SerializedName("ui.action.shownpurposes")
    UI_ACTION_SHOWN_PURPOSES
}
