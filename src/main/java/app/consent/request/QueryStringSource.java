/*
 * Describes where the consent record came from, serialized by Gson as type and domain;
 * QueryStringForWebView builds it with type app.
 */
package app.consent.request;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class QueryStringSource {
    @SerializedName("type")
    private final String type;
    @SerializedName("domain")
    private final String domain;

    /**
     * type must be non-null; domain may be null, and Gson's default settings then leave it out of
     * the JSON.
     */
    public QueryStringSource(String type, String domain) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
        this.domain = domain;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof QueryStringSource)) {
            return false;
        }
        QueryStringSource queryStringSource = (QueryStringSource) other;
        if (!Intrinsics.areEqual(type, queryStringSource.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(domain, queryStringSource.domain)) {
            return false;
        }
        return true;
    }

    /**
     * A null domain contributes 0, so every source with type app and no domain hashes to 31 times
     * the hash of "app".
     */
    @Override
    public int hashCode() {
        int hash = this.type.hashCode() * 31;
        String str = this.domain;
        return hash + (str == null ? 0 : str.hashCode());
    }

    @Override
    public String toString() {
        String str = this.type;
        String str2 = this.domain;
        StringBuilder builder = new StringBuilder();
        builder.append("QueryStringSource(type=");
        builder.append(str);
        builder.append(", domain=");
        builder.append(str2);
        builder.append(")");
        return builder.toString();
    }
}
