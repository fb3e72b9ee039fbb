// Stand-in for the Didomi consent SDK's io.didomi.sdk.Purpose (the SDK is not served): a purpose of processing,
// read with Gson from the master configuration or built from a custom purpose. Equal by id.
package io.didomi.sdk;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.purpose.common.model.PurposeCategory;

import java.util.Objects;

public class Purpose {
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
    @SerializedName("isSpecialFeature")
    private boolean specialFeature;
    private transient boolean essential;
    private transient boolean legitimateInterest;
    private transient boolean consentNotEssential;
    private transient PurposeCategory category;

    public Purpose() {
    }

    public Purpose(String id, String iabId, String name, String description, String descriptionLegal, boolean specialFeature) {
        this.id = id;
        this.iabId = iabId;
        this.name = name;
        this.description = description;
        this.descriptionLegal = descriptionLegal;
        this.specialFeature = specialFeature;
    }

    public String getId() {
        return id;
    }

    public String getIabId() {
        return iabId;
    }

    public String getName() {
        return name;
    }

    public String getTranslationKeyForName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionLegal() {
        return descriptionLegal;
    }

    public boolean isSpecialFeature() {
        return specialFeature;
    }

    public boolean isEssential() {
        return essential;
    }

    public void setEssential(boolean essential) {
        this.essential = essential;
    }

    public boolean isLegitimateInterest() {
        return legitimateInterest;
    }

    public void setLegitimateInterest(boolean legitimateInterest) {
        this.legitimateInterest = legitimateInterest;
    }

    public boolean isConsentNotEssential() {
        return consentNotEssential;
    }

    public void setConsentNotEssential(boolean consentNotEssential) {
        this.consentNotEssential = consentNotEssential;
    }

    public PurposeCategory getCategory() {
        return category;
    }

    public void setCategory(PurposeCategory category) {
        this.category = category;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Purpose && Objects.equals(id, ((Purpose) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return "Purpose(" + id + ")";
    }
}
