/*
 * Holds the consent state that buildQueryString turns into JSON for a web view, with Gson using
 * the SerializedName keys. Purposes and vendors each nest a QueryStringStatus, which splits into
 * consent and legitimate_interest lists, each holding enabled and disabled id arrays. Beside them
 * sit source, action, user_id, created and updated. The object has no setters, and equals,
 * hashCode and toString cover all seven fields.
 */
package app.consent.request;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class QueryStringForWebView {
    @SerializedName("purposes")
    private final QueryStringStatus purposes;
    @SerializedName("vendors")
    private final QueryStringStatus vendors;
    @SerializedName("user_id")
    private final String userId;
    @SerializedName("created")
    private final String created;
    @SerializedName("updated")
    private final String updated;
    @SerializedName("source")
    private final QueryStringSource source;
    @SerializedName("action")
    private final String action;

    /**
     * The eight id arrays map in pairs. The enabled and disabled purpose ids become
     * purposes.consent, the purpose legitimate-interest pair becomes purposes.legitimate_interest,
     * and the vendor arrays fill vendors the same way. The arrays and the two dates must not be
     * null, while userId and domain may be; under Gson's default settings null fields are left out
     * of the JSON.
     */
    public QueryStringForWebView(JsonArray enabledPurposeIds, JsonArray disabledPurposeIds, JsonArray enabledPurposeLegIntIds, JsonArray disabledPurposeLegIntIds, JsonArray enabledVendorIds, JsonArray disabledVendorIds, JsonArray enabledVendorLegIntIds, JsonArray disabledVendorLegIntIds, String userId, String created, String updated, String domain) {
        Intrinsics.checkNotNullParameter(enabledPurposeIds, "enabledPurposeIds");
        Intrinsics.checkNotNullParameter(disabledPurposeIds, "disabledPurposeIds");
        Intrinsics.checkNotNullParameter(enabledPurposeLegIntIds, "enabledPurposeLegIntIds");
        Intrinsics.checkNotNullParameter(disabledPurposeLegIntIds, "disabledPurposeLegIntIds");
        Intrinsics.checkNotNullParameter(enabledVendorIds, "enabledVendorIds");
        Intrinsics.checkNotNullParameter(disabledVendorIds, "disabledVendorIds");
        Intrinsics.checkNotNullParameter(enabledVendorLegIntIds, "enabledVendorLegIntIds");
        Intrinsics.checkNotNullParameter(disabledVendorLegIntIds, "disabledVendorLegIntIds");
        Intrinsics.checkNotNullParameter(created, "created");
        Intrinsics.checkNotNullParameter(updated, "updated");
        QueryStringStatus purposes = new QueryStringStatus(new QueryStringItemsList(enabledPurposeIds, disabledPurposeIds), new QueryStringItemsList(enabledPurposeLegIntIds, disabledPurposeLegIntIds));
        QueryStringStatus vendors = new QueryStringStatus(new QueryStringItemsList(enabledVendorIds, disabledVendorIds), new QueryStringItemsList(enabledVendorLegIntIds, disabledVendorLegIntIds));
        // The source type is fixed to app; only the domain varies between instances.
        QueryStringSource source = new QueryStringSource("app", domain);
        this.purposes = purposes;
        this.vendors = vendors;
        this.userId = userId;
        this.created = created;
        this.updated = updated;
        this.source = source;
        // Every instance carries this same action value, so it never tells two instances apart in
        // equals.
        this.action = "webview";
    }

    /**
     * Arrays are compared through JsonArray.equals, which compares elements, so two objects built
     * from separately made but equal arrays are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof QueryStringForWebView)) {
            return false;
        }
        QueryStringForWebView queryStringForWebView = (QueryStringForWebView) other;
        if (!Intrinsics.areEqual(purposes, queryStringForWebView.purposes)) {
            return false;
        }
        if (!Intrinsics.areEqual(vendors, queryStringForWebView.vendors)) {
            return false;
        }
        if (!Intrinsics.areEqual(userId, queryStringForWebView.userId)) {
            return false;
        }
        if (!Intrinsics.areEqual(created, queryStringForWebView.created)) {
            return false;
        }
        if (!Intrinsics.areEqual(updated, queryStringForWebView.updated)) {
            return false;
        }
        if (!Intrinsics.areEqual(source, queryStringForWebView.source)) {
            return false;
        }
        if (!Intrinsics.areEqual(action, queryStringForWebView.action)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the fields in declaration order with the usual multiply-by-31 step. userId is the only
     * field here that may be null, and it counts as 0; the others are non-null by construction,
     * and a null domain is handled inside QueryStringSource.
     */
    @Override
    public int hashCode() {
        int hash = (((((purposes.hashCode() * 31) + vendors.hashCode()) * 31) + (userId == null ? 0 : userId.hashCode())) * 31) + created.hashCode();
        int result = (((((hash * 31) + updated.hashCode()) * 31) + source.hashCode()) * 31) + action.hashCode();
        return result;
    }

    /**
     * Lists the fields in declaration order; unlike the JSON form, it prints a null userId as null
     * instead of omitting it.
     */
    @Override
    public String toString() {
        QueryStringStatus purposesStatus = purposes;
        QueryStringStatus vendorsStatus = vendors;
        String userIdValue = userId;
        String createdValue = created;
        String updatedValue = updated;
        QueryStringSource sourceValue = source;
        String actionValue = action;
        StringBuilder builder = new StringBuilder();
        builder.append("QueryStringForWebView(purposes=");
        builder.append(purposesStatus);
        builder.append(", vendors=");
        builder.append(vendorsStatus);
        builder.append(", userId=");
        builder.append(userIdValue);
        builder.append(", created=");
        builder.append(createdValue);
        builder.append(", updated=");
        builder.append(updatedValue);
        builder.append(", source=");
        builder.append(sourceValue);
        builder.append(", action=");
        builder.append(actionValue);
        builder.append(")");
        return builder.toString();
    }
}
