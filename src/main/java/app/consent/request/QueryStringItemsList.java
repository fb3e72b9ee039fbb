/*
 * One pair of id arrays, serialized by Gson under enabled and disabled; QueryStringStatus holds
 * two of these, one for consent and one for legitimate interest. Both arrays are required, so
 * equals and hashCode need no null handling, and both compare the arrays element by element.
 */
package app.consent.request;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class QueryStringItemsList {
    @SerializedName("enabled")
    private final JsonArray enabled;
    @SerializedName("disabled")
    private final JsonArray disabled;

    /**
     * The arrays are kept by reference, so adding to them afterwards changes this object's JSON,
     * equality and hash.
     */
    public QueryStringItemsList(JsonArray enabledList, JsonArray disabledList) {
        Intrinsics.checkNotNullParameter(enabledList, "enabledList");
        Intrinsics.checkNotNullParameter(disabledList, "disabledList");
        this.enabled = enabledList;
        this.disabled = disabledList;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof QueryStringItemsList)) {
            return false;
        }
        QueryStringItemsList queryStringItemsList = (QueryStringItemsList) other;
        if (!Intrinsics.areEqual(enabled, queryStringItemsList.enabled)) {
            return false;
        }
        if (!Intrinsics.areEqual(disabled, queryStringItemsList.disabled)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (this.enabled.hashCode() * 31) + this.disabled.hashCode();
    }

    /**
     * The labels here read enabledList and disabledList, while the JSON keys are enabled and
     * disabled.
     */
    @Override
    public String toString() {
        JsonArray enabledList = this.enabled;
        JsonArray disabledList = this.disabled;
        StringBuilder sb = new StringBuilder();
        sb.append("QueryStringItemsList(enabledList=");
        sb.append(enabledList);
        sb.append(", disabledList=");
        sb.append(disabledList);
        sb.append(")");
        return sb.toString();
    }
}
