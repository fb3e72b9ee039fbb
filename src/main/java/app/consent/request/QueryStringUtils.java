package app.consent.request;

import com.google.gson.Gson;

import f.f.g.k_2;
import f.f.g.n;

import app.consent.ConsentHelpersKt;

import io.didomi.sdk.ConsentToken;
import io.didomi.sdk.Log;

import j.k0.d.u;
import j.q0.l_2;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Builds the JSON string that describes a consent token to the web view.
 */
public final class QueryStringUtils {
    // Numeric ids are added as numbers, every other id as a string
    public static final f.f.g.f_2 toVendorIdsList(Set<String> strings) {
        u.e(strings, "strings");
        f.f.g.f_2 idsList = new f.f.g.f_2();
        for (String str : strings) {
            boolean added = false;
            // Only ids of 1 to 5 digits become numbers, so "00012" is written as 12, while
            // "123456" and "-1" stay strings. Output order follows the set's iteration order.
            if (new l_2("^[0-9]{1,5}$").matches(str)) {
                try {
                    Integer id = Integer.valueOf(Integer.parseInt(str));
                    idsList.i.add(id == null ? k_2.a : new n(id));
                    added = true;
                } catch (NumberFormatException e) {
                    Log.e("Invalid vendor id", e);
                }
            }
            if (!added) {
                idsList.i.add(str == null ? k_2.a : new n(str));
            }
        }
        return idsList;
    }

    public static final String buildQueryString(ConsentToken consentToken, String domain, String userId) {
        u.e(consentToken, "consentToken");
        // Times are formatted in UTC with a literal Z. The pattern has no milliseconds, so they
        // are dropped.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Purpose ids go through the same converter as vendor ids, so numeric purpose ids also
        // become numbers.
        f.f.g.f_2 enabledPurposeIds = toVendorIdsList(ConsentHelpersKt.getEnabledPurposeIds(consentToken));
        f.f.g.f_2 disabledPurposeIds = toVendorIdsList(ConsentHelpersKt.getDisabledPurposeIds(consentToken));
        f.f.g.f_2 enabledPurposeLegIntIds = toVendorIdsList(ConsentHelpersKt.getEnabledPurposeLegIntIds(consentToken));
        f.f.g.f_2 disabledPurposeLegIntIds = toVendorIdsList(ConsentHelpersKt.getDisabledPurposeLegIntIds(consentToken));
        f.f.g.f_2 enabledVendorIds = toVendorIdsList(ConsentHelpersKt.getEnabledVendorIds(consentToken));
        f.f.g.f_2 disabledVendorIds = toVendorIdsList(ConsentHelpersKt.getDisabledVendorIds(consentToken));
        f.f.g.f_2 enabledVendorLegIntIds = toVendorIdsList(ConsentHelpersKt.getEnabledVendorLegIntIds(consentToken));
        f.f.g.f_2 disabledVendorLegIntIds = toVendorIdsList(ConsentHelpersKt.getDisabledVendorLegIntIds(consentToken));
        String created = simpleDateFormat.format(consentToken.getCreated());
        u.d(created, "df.format(consentToken.created)");
        String updated = simpleDateFormat.format(consentToken.getUpdated());
        u.d(updated, "df.format(consentToken.updated)");
        QueryStringForWebView queryStringForWebView = new QueryStringForWebView(enabledPurposeIds, disabledPurposeIds, enabledPurposeLegIntIds, disabledPurposeLegIntIds, enabledVendorIds, disabledVendorIds, enabledVendorLegIntIds, disabledVendorLegIntIds, userId, created, updated, domain);
        // Any serialization failure returns an empty string instead of throwing.
        try {
            return new Gson().toJson(queryStringForWebView);
        } catch (Exception unused) {
            return "";
        }
    }
}
