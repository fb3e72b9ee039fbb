// Stand-in for the Didomi consent SDK's io.didomi.sdk.purpose.common.model.PurposeCategory (the SDK is not served):
// an entry of the preferences' "categories": either one purpose (purposeId) or a named category of purposes.
package io.didomi.sdk.purpose.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurposeCategory implements Parcelable {

    public enum Type {
        Purpose,
        Category,
        Unknown
    }

    @SerializedName("id")
    private String id = "";
    @SerializedName("purposeId")
    private String purposeId = "";
    @SerializedName("icon")
    private String icon = "";
    @SerializedName("name")
    private Map<String, String> name = new HashMap<>();
    @SerializedName("description")
    private Map<String, String> description = new HashMap<>();
    @SerializedName("children")
    private List<PurposeCategory> children = new ArrayList<>();

    public PurposeCategory() {
    }

    public PurposeCategory(String id, String purposeId, Map<String, String> name, Map<String, String> description, List<PurposeCategory> children) {
        this.id = id;
        this.purposeId = purposeId;
        this.name = name;
        this.description = description;
        this.children = children;
    }

    protected PurposeCategory(Parcel in) {
        id = in.readString();
        purposeId = in.readString();
        icon = in.readString();
        in.readMap(name, String.class.getClassLoader());
        in.readMap(description, String.class.getClassLoader());
        in.readTypedList(children, CREATOR);
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getPurposeId() {
        return purposeId == null ? "" : purposeId;
    }

    public String getIcon() {
        return icon;
    }

    public Map<String, String> getName() {
        return name;
    }

    public Map<String, String> getDescription() {
        return description;
    }

    public List<PurposeCategory> getChildren() {
        if (children == null) children = new ArrayList<>();
        return children;
    }

    /**
     * A category that names a purpose is that purpose; one with an id groups its children.
     */
    public Type type() {
        if (!getPurposeId().isEmpty()) return Type.Purpose;
        if (!getId().isEmpty()) return Type.Category;
        return Type.Unknown;
    }

    public Type getType() {
        return type();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(purposeId);
        dest.writeString(icon);
        dest.writeMap(name);
        dest.writeMap(description);
        dest.writeTypedList(getChildren());
    }

    public static final Creator<PurposeCategory> CREATOR = new Creator<PurposeCategory>() {
        @Override
        public PurposeCategory createFromParcel(Parcel in) {
            return new PurposeCategory(in);
        }

        @Override
        public PurposeCategory[] newArray(int size) {
            return new PurposeCategory[size];
        }
    };
}
