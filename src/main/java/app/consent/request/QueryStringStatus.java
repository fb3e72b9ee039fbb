/*
 * Groups the two id lists for one kind of item, purposes or vendors, serialized by Gson as consent
 * and legitimate_interest. Both lists are required, so equality and hashing combine them directly,
 * consent first.
 */
package app.consent.request;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class QueryStringStatus {
    @SerializedName("consent")
    private final QueryStringItemsList consent;
    /**
     * The Java name differs from the JSON key; the SerializedName value legitimate_interest is
     * what appears in the output.
     */
    @SerializedName("legitimate_interest")
    private final QueryStringItemsList legInt;

    public QueryStringStatus(QueryStringItemsList consent, QueryStringItemsList legInt) {
        Intrinsics.checkNotNullParameter(consent, "consent");
        Intrinsics.checkNotNullParameter(legInt, "legInt");
        this.consent = consent;
        this.legInt = legInt;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof QueryStringStatus)) {
            return false;
        }
        QueryStringStatus queryStringStatus = (QueryStringStatus) other;
        if (!Intrinsics.areEqual(consent, queryStringStatus.consent)) {
            return false;
        }
        if (!Intrinsics.areEqual(legInt, queryStringStatus.legInt)) {
            return false;
        }
        return true;
    }

    /**
     * Order matters: swapping the consent and legitimate-interest lists generally gives a
     * different hash, and equals treats the swapped object as different unless both lists are
     * equal.
     */
    @Override
    public int hashCode() {
        return (this.consent.hashCode() * 31) + this.legInt.hashCode();
    }

    @Override
    public String toString() {
        QueryStringItemsList consentList = this.consent;
        QueryStringItemsList legIntList = this.legInt;
        StringBuilder sb = new StringBuilder();
        sb.append("QueryStringStatus(consent=");
        sb.append(consentList);
        sb.append(", legInt=");
        sb.append(legIntList);
        sb.append(")");
        return sb.toString();
    }
}
