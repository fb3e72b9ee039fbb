// Stand-in for the Didomi consent SDK's io.didomi.sdk.CustomPurpose (the SDK is not served): a purpose the app
// defines in its configuration (app.customPurposes), with its texts per language.
package io.didomi.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class CustomPurpose {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private Map<String, String> name;
    @SerializedName("description")
    private Map<String, String> description;

    public String getId() {
        return id;
    }

    public Map<String, String> getName() {
        return name;
    }

    public Map<String, String> getDescription() {
        return description;
    }
}
