/*
 * Builds the JSON string for a web view from a ConsentToken. buildQueryString pulls eight id sets
 * from the token through the ConsentHelpersKt functions and converts each with toVendorIdsList. It
 * formats the created and updated dates, wraps everything in a QueryStringForWebView and hands
 * that to Gson.
 */
package app.consent.request;

import com.google.gson.Gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import app.consent.ConsentHelpersKt;

import io.didomi.sdk.ConsentToken;
import io.didomi.sdk.Log;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public final class QueryStringUtils {
    // Numeric ids are added as numbers, every other id as a string
    public static final JsonArray toVendorIdsList(Set<String> strings) {
        Intrinsics.checkNotNullParameter(strings, "strings");
        JsonArray idsList = new JsonArray();
        for (String str : strings) {
            boolean added = false;
            // Five digits at most always fits in an int, so parsing cannot overflow. "123456"
            // fails the pattern and is kept as the string "123456".
            if (new Regex("^[0-9]{1,5}$").matches(str)) {
                try {
                    Integer id = Integer.valueOf(Integer.parseInt(str));
                    idsList.add(id == null ? JsonNull.INSTANCE : new JsonPrimitive(id));
                    added = true;
                } catch (NumberFormatException e) {
                    Log.e("Invalid vendor id", e);
                }
            }
            if (!added) {
                idsList.add(str == null ? JsonNull.INSTANCE : new JsonPrimitive(str));
            }
        }
        return idsList;
    }

    /**
     * Purpose ids also pass through toVendorIdsList, so numeric purpose ids become JSON numbers
     * too. Dates are written in UTC with a literal Z and no milliseconds. domain and userId may be
     * null. If Gson throws, the result is an empty string instead of an exception.
     */
    public static final String buildQueryString(ConsentToken consentToken, String domain, String userId) {
        Intrinsics.checkNotNullParameter(consentToken, "consentToken");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray enabledPurposeIds = toVendorIdsList(ConsentHelpersKt.enabledPurposeIds(consentToken));
        JsonArray disabledPurposeIds = toVendorIdsList(ConsentHelpersKt.disabledPurposeIds(consentToken));
        JsonArray enabledPurposeLegIntIds = toVendorIdsList(ConsentHelpersKt.enabledLegIntPurposeIds(consentToken));
        JsonArray disabledPurposeLegIntIds = toVendorIdsList(ConsentHelpersKt.disabledLegIntPurposeIds(consentToken));
        JsonArray enabledVendorIds = toVendorIdsList(ConsentHelpersKt.enabledVendorIds(consentToken));
        JsonArray disabledVendorIds = toVendorIdsList(ConsentHelpersKt.disabledVendorIds(consentToken));
        JsonArray enabledVendorLegIntIds = toVendorIdsList(ConsentHelpersKt.enabledLegIntVendorIds(consentToken));
        JsonArray disabledVendorLegIntIds = toVendorIdsList(ConsentHelpersKt.disabledLegIntVendorIds(consentToken));
        String created = simpleDateFormat.format(consentToken.getCreated());
        Intrinsics.checkNotNullExpressionValue(created, "df.format(consentToken.created)");
        String updated = simpleDateFormat.format(consentToken.getUpdated());
        Intrinsics.checkNotNullExpressionValue(updated, "df.format(consentToken.updated)");
        QueryStringForWebView queryStringForWebView = new QueryStringForWebView(enabledPurposeIds, disabledPurposeIds, enabledPurposeLegIntIds, disabledPurposeLegIntIds, enabledVendorIds, disabledVendorIds, enabledVendorLegIntIds, disabledVendorLegIntIds, userId, created, updated, domain);
        try {
            return new Gson().toJson(queryStringForWebView);
        } catch (Exception unused) {
            return "";
        }
    }
}
