// Stands in for the consent API the app's consent layer reaches under the web service's "consent/" path
// (app.consent.ContextHelper.apiBaseUrl): "sync" (the user's consent choices, kept here by user id; a
// newer copy than the app's is sent back for the app to apply) and "events" (the consent API events,
// kept in arrival order). RadarWebServer serves it on its port.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers POSTs to two pages, sync and events, and parses each body with its own small JSON reader
 * before acting on it. Events are kept as sent. A sync logs the request body under the user's id,
 * then either adopts the app's token or returns the stored one when that is newer. The tokens,
 * sync logs and events are shared state guarded by this object's monitor, and the public getters
 * return copies, so callers read a snapshot. A refusal becomes a JSON error body carrying the
 * refusal's status.
 */
public class ConsentApi {

    /** Each user's last consent token ({created, updated, consents}), by user id. */
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    /** The bodies of the sync requests, by user id, oldest first. */
    private final Map<String, List<String>> syncRequests = new HashMap<>();
    /** The bodies posted to "events", oldest first. */
    private final List<String> events = new ArrayList<>();

    /**
     * Keeps a choice for the user, as a sync from another device would: consents maps "purposes",
     * "purposes_li", "vendors", "vendors_li" to {"enabled": [...], "disabled": [...]}; updated is
     * "yyyy-MM-ddTHH:mm:ssZ" in UTC.
     */
    public synchronized void storeToken(String userId, String updated, Map<String, Object> consents) {
        // Created and updated both take the given time; sync compares only updated.
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("created", updated);
        token.put("updated", updated);
        token.put("consents", consents);
        tokens.put(userId, token);
    }

    /**
     * Returns a copy, or an empty list for a user who never synced, so callers don't see later
     * additions.
     */
    public synchronized List<String> syncRequests(String userId) {
        List<String> list = syncRequests.get(userId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    void handle(HttpExchange exchange) throws IOException {
        // A stored event is answered 200 with this empty object; refusals add their fields to the
        // same map.
        int status = 200;
        Map<String, Object> json = new LinkedHashMap<>();
        try {
            String path = exchange.getRequestURI().getPath();
            // The page is the last path segment, so any path ending in sync or events is served.
            // The page is checked before the method, so a GET to an unknown page gets 404, not
            // 405.
            String page = path.substring(path.lastIndexOf('/') + 1);
            if (!page.equals("sync") && !page.equals("events"))
                throw new ServerState.Refused(404, "Unknown consent service " + page);
            if (!exchange.getRequestMethod().equals("POST"))
                throw new ServerState.Refused(405, "Method " + exchange.getRequestMethod() + " not allowed");
            String body = new String(RadarWebServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Object request;
            // Every parse failure, including reading past the end inside the reader, is a
            // RuntimeException, so any malformed body becomes 400 before anything is stored.
            try {
                request = new JsonReader(body).read();
            } catch (RuntimeException e) {
                throw new ServerState.Refused(400, "The body is no JSON");
            }
            if (page.equals("events")) {
                // The event body is kept as the raw text, and only after it parsed as JSON.
                synchronized (this) {
                    events.add(body);
                }
            } else {
                json = sync(request, body);
            }
        } catch (ServerState.Refused e) {
            status = e.status;
            json.put("code", e.status);
            // Any status other than 404 is named BadRequest.
            json.put("name", e.status == 404 ? "NotFound" : "BadRequest");
            json.put("message", e.getMessage());
        }
        byte[] bytes = RadarWebServer.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is the UTF-8 byte count, not the character count.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The app's copy is kept unless the one held here is newer; then that one goes back, not synced. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> sync(Object request, String body) throws ServerState.Refused {
        Object user = request instanceof Map ? ((Map<String, Object>) request).get("user") : null;
        Object id = user instanceof Map ? ((Map<String, Object>) user).get("id") : null;
        Object token = user instanceof Map ? ((Map<String, Object>) user).get("token") : null;
        // A missing user, an empty or non-string id, or a token that is not an object is refused
        // before anything is logged.
        if (!(id instanceof String) || ((String) id).isEmpty() || !(token instanceof Map))
            throw new ServerState.Refused(400, "A user id and token are needed");
        // Each accepted sync is logged, even when the held token wins.
        syncRequests.computeIfAbsent((String) id, k -> new ArrayList<>()).add(body);
        Map<String, Object> held = tokens.get(id);
        Map<String, Object> answer = new LinkedHashMap<>();
        // The updated stamps are compared as strings. In the fixed-width UTC format each field
        // sorts in time order, so the later stamp is the greater string. Only a strictly newer
        // held token wins; on a tie the app's copy replaces it.
        if (held != null && String.valueOf(held.get("updated")).compareTo(String.valueOf(((Map<String, Object>) token).get("updated"))) > 0) {
            // The held token goes back under the same user id with synced false, and it stays
            // stored.
            Map<String, Object> sent = new LinkedHashMap<>();
            sent.put("id", id);
            sent.put("token", held);
            answer.put("synced", false);
            answer.put("user", sent);
        } else {
            // The app's token object is stored as parsed, with all its fields.
            tokens.put((String) id, (Map<String, Object>) token);
            answer.put("synced", true);
        }
        return answer;
    }

    /** Reads JSON into Map, List, String, Double, Boolean and null. */
    static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        /**
         * Parses one value and rejects anything after it but whitespace, so two values back to
         * back fail.
         */
        Object read() {
            Object value = value();
            space();
            if (i != s.length())
                throw new IllegalArgumentException("Trailing text at " + i);
            return value;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
        }

        private void expect(char c) {
            space();
            if (i >= s.length() || s.charAt(i) != c)
                throw new IllegalArgumentException("Expected " + c + " at " + i);
            i++;
        }

        private Object value() {
            space();
            if (i >= s.length())
                throw new IllegalArgumentException("Unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                space();
                // An empty object is handled here because the loop below always reads a key first.
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                // Each pass reads a key, a colon and a value, then consumes the next character. A
                // comma loops; anything else must be the closing brace, checked at i - 1. For
                // {"a":1} the first pass stops on the brace.
                do {
                    space();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}')
                    throw new IllegalArgumentException("Expected } at " + (i - 1));
                return map;
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']')
                    throw new IllegalArgumentException("Expected ] at " + (i - 1));
                return list;
            }
            if (c == '"')
                return string();
            // Literals are matched by prefix; null maps to Java null and the other two to Boolean.
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            // A number is the longest run of sign, digit, point and exponent characters, read as a
            // Double, so 3 comes back as 3.0. An empty run throws NumberFormatException.
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
                i++;
            return Double.valueOf(s.substring(start, i));
        }

        private String string() {
            if (s.charAt(i) != '"')
                throw new IllegalArgumentException("Expected a string at " + i);
            StringBuilder sb = new StringBuilder();
            // i starts on the opening quote, and the loop ends on the first unescaped quote, which
            // the step after the loop moves past. The escapes \" \\ and \/ fall to the default and
            // keep the escaped character itself.
            for (i++; s.charAt(i) != '"'; i++) {
                char c = s.charAt(i);
                if (c == '\\') {
                    c = s.charAt(++i);
                    switch (c) {
                        case 'n': c = '\n'; break;
                        case 't': c = '\t'; break;
                        case 'r': c = '\r'; break;
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case 'u': c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; break;
                        default: break;
                    }
                }
                sb.append(c);
            }
            i++;
            return sb.toString();
        }
    }
}
