/*
 * Parses a launch intent or Uri into a deep link and works out its action. The Uri's scheme
 * selects a UriRule from ROUTES. A rule with a null host treats the Uri's host as the first path
 * segment, and a rule's path is stripped as a prefix. getNormalizedPath builds this action path.
 * matches checks scheme and host and then compares that path to a candidate, and getAction trims
 * its slashes. getParam and isFlagSet read query parameters.
 */
package app.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class DeepLink {

    public static class UriRule {
        public final String scheme;
        public final String host;
        public final String path;

        public UriRule(String scheme, String host, String path) {
            this.scheme = scheme;
            this.host = host;
            this.path = path;
        }
    }

    /**
     * Keyed by scheme, so there is one rule per scheme; an unlisted scheme gives a null route.
     */
    public static final HashMap<String, UriRule> ROUTES = new HashMap<String, UriRule>();
    static {
        ROUTES.put("https", new UriRule("https", "links.example", "/HtvB"));
        ROUTES.put("radarbot", new UriRule("radarbot", null, null));
    }

    public final Uri uri;
    public final UriRule route;

    public DeepLink(Intent intent) {
        this(dataFrom(intent));
    }

    /** Returns a Uri from a launch intent, checks intents extra string 'deeplink'. */
    static private Uri dataFrom(Intent intent) {
        Uri uri = null;
        if (intent != null) {
            // The intent's data Uri comes first; the extra is parsed only when the intent has no
            // data.
            uri = intent.getData();
            if (uri == null) {
                String deeplink = intent.getStringExtra("deeplink");
                if (deeplink != null) {
                    uri = Uri.parse(deeplink);
                }
            }
        }
        return uri;
    }

    public DeepLink(Uri uri) {
        this.uri = uri;

        String normalizedScheme = uri != null ? orEmpty(this.uri.getScheme()) : "";
        // A null Uri or missing scheme looks up a key with no rule, which leaves route null.
        this.route = ROUTES.get(normalizedScheme);
    }

    public static String orEmpty(String str) {
        return str != null ? str : "";
    }

    public static String normalizePath(String path) {
        // Null or empty paths come back unchanged. Otherwise one leading and one trailing slash
        // are ensured, e.g. "rateus" becomes "/rateus/", while "/" stays "/".
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        if ( ! path.startsWith("/")) { path = "/" + path; }
        if ( path.length() > 1 && ! path.endsWith("/")) { path = path + "/"; }
        return path;
    }

    /**
     * False whenever a is null, even when b is null too.
     */
    public static boolean equalsNonNull(String a, String b) {
        return (a != null && a.equals(b));
    }

    public boolean matches(String pathCandidate) {

        boolean match = false;

        match = route != null && equalsNonNull(uri != null ? orEmpty(uri.getScheme()) : "", route.scheme);
        if (!match) { return false; }

        match = route != null && (route.host == null || equalsNonNull(uri != null ? orEmpty(uri.getHost()) : "", route.host));
        if (!match) { return false; }

        // Both sides are normalized, so "rateus", "/rateus" and "rateus/" compare equal; a null
        // candidate never matches.
        String actual = normalizePath(getNormalizedPath());
        String expected = normalizePath(pathCandidate);
        boolean matchesPath = equalsNonNull(actual, expected);
        return matchesPath;
    }

    public boolean isFlagSet(String flag) {
        String parameter = uri != null ? uri.getQueryParameter(flag) : null;
        // Any present value counts as set except "0" and, ignoring case, "false", "no" or "off".
        // For example, ?x=1 or ?x=on gives true and ?x=OFF gives false. An absent parameter or a
        // null Uri gives false.
        return parameter != null && (
                parameter.equalsIgnoreCase("true")
                || parameter.equalsIgnoreCase("yes")
                || !(parameter.equals("0") || parameter.equalsIgnoreCase("false")
                        || parameter.equalsIgnoreCase("no") || parameter.equalsIgnoreCase("off"))
        );
    }

    public String getNormalizedPath() {
        String path = "";
        if (route != null) {
            path = uri != null ? orEmpty(uri.getPath()) : "";
            if (route.host == null) {
                // Without a fixed host, the host is the first part of the path.
                String host = uri != null ? orEmpty(uri.getHost()) : "";
                if (path.length() != 0) { path = host + path; } else { path = host; }
            }

            if (route.path != null && path.startsWith(route.path)) {
                // Drops the prefix plus one more character, then a leading slash. For a prefix
                // "/P", the path "/P/rateus" becomes "rateus". Math.min keeps the index in range
                // when the path equals the prefix, which yields "".
                path = path.substring(Math.min(route.path.length() + 1, path.length()));
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
            }
        }

        return path;
    }

    /** The link's action: its path without the route's prefix ("rateus", "updatedatabase"...). */
    public String getAction() {
        // Removes all leading and trailing slashes, e.g. "/rateus/" becomes "rateus".
        return getNormalizedPath().replaceAll("^/+|/+$", "");
    }

    public boolean hasAction(String action) {
        // Goes through matches, so the link's scheme and host must also fit its route.
        return matches(action);
    }

    /**
     * Extract value for a query param.
     * @param param Query param key.
     * @param defaultValue Returned value if param is not found.
     * @return Param value or defaultValue.
     */
    public String getParam(String param, String defaultValue) {
        String value = uri != null ? uri.getQueryParameter(param) : null;
        return value != null ? value : defaultValue;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DeepLink{");
        sb.append("uri=").append(uri);
        sb.append('}');
        return sb.toString();
    }
}
