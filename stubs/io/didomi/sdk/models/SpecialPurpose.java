// Stand-in for the Didomi consent SDK's io.didomi.sdk.models.SpecialPurpose (the SDK is not served): an entry read with Gson
// from the IAB vendor list or the master configuration.
package io.didomi.sdk.models;

import com.google.gson.annotations.SerializedName;

public class SpecialPurpose {
    @SerializedName("id")
    private String id;
    @SerializedName("iabId")
    private String iabId;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("descriptionLegal")
    private String descriptionLegal;

    public String getId() {
        return id;
    }

    public String getIabId() {
        return iabId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionLegal() {
        return descriptionLegal;
    }
}
