// Stands in for the two HERE platform services the app reaches without an SDK
// (RadarWebApi.uploadLocationData): the account service's token endpoint /oauth2/token (OAuth 1.0
// client_credentials request signed with HMAC-SHA256, answered with a bearer access token) and the
// ingest service's stream layers /ingest/v1/catalog/<catalog>/layer/<layer> (JSON posted with a
// token the token endpoint issued). RadarWebServer serves both on its port; the remote-config keys
// endpoint_here_account and endpoint_here_ingest point at it.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Issues OAuth client-credentials bearer tokens, and runs a JSON ingest endpoint that accepts only
 * those tokens. A token request passes a fixed chain of checks on method, form, Authorization
 * header shape and signature length, then gets a random token valid for TOKEN_SECONDS. Ingest
 * checks path, method, bearer token, content type and body shape in that order, then files the
 * body under catalog/layer. Tokens, seen nonces and layer bodies are shared state guarded by this
 * object's monitor, and ingested returns a copy of one layer's log. Both handlers send refusals
 * through refuse.
 */
public class HerePlatform {

    /** Lifetime (s) of an issued access token, as the account service gives it. */
    public static final long TOKEN_SECONDS = 86399;

    /** Issued access tokens and when each expires (ms). */
    private final Map<String, Long> tokens = new HashMap<>();
    /** consumer key, timestamp and nonce of every token request seen: a replayed request is refused. */
    private final Set<String> nonces = new HashSet<>();
    /** What each layer ("catalog/layer") received, oldest first. */
    private final Map<String, List<String>> layers = new LinkedHashMap<>();
    /**
     * The tokens come from SecureRandom, since holding one is all ingest checks.
     */
    private final SecureRandom random = new SecureRandom();

    /** The bodies the layer received, oldest first. */
    public synchronized List<String> ingested(String catalog, String layer) {
        List<String> list = layers.get(catalog + "/" + layer);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    // ----- Account service

    void token(HttpExchange exchange) throws IOException {
        Map<String, Object> json = new LinkedHashMap<>();
        try {
            if (!exchange.getRequestMethod().equals("POST"))
                throw new ServerState.Refused(405, "Method " + exchange.getRequestMethod() + " not allowed");
            Map<String, String> form = new HashMap<>();
            // The body is parsed as a URL-encoded form; only grant_type is read.
            RadarWebServer.parseForm(new String(RadarWebServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
            if (!"client_credentials".equals(form.get("grant_type")))
                throw new ServerState.Refused(400, "grant_type must be client_credentials");
            Map<String, String> oauth = oauthParams(exchange.getRequestHeaders().getFirst("Authorization"));
            // The access key secret is the app's hidden value, unknown here: the signature's form is
            // checked, not its value.
            for (String name : new String[]{"oauth_consumer_key", "oauth_nonce", "oauth_timestamp", "oauth_signature"}) {
                if (!oauth.containsKey(name))
                    throw new ServerState.Refused(401, "Missing " + name);
            }
            // Method and version must match exactly; a header without them fails here, because get
            // returns null.
            if (!"HMAC-SHA256".equals(oauth.get("oauth_signature_method")) || !"1.0".equals(oauth.get("oauth_version")))
                throw new ServerState.Refused(401, "Only OAuth 1.0 with HMAC-SHA256 is accepted");
            // The timestamp need only be all digits, and an empty nonce, as from oauth_nonce="",
            // is refused.
            if (!oauth.get("oauth_timestamp").matches("[0-9]+") || oauth.get("oauth_nonce").isEmpty())
                throw new ServerState.Refused(401, "Malformed timestamp or nonce");
            try {
                // HMAC-SHA256 output is 32 bytes, so a well-formed signature decodes to exactly
                // 32. Bad Base64 throws IllegalArgumentException, which gets its own refusal.
                if (Base64.getDecoder().decode(oauth.get("oauth_signature")).length != 32)
                    throw new ServerState.Refused(401, "The signature is no HMAC-SHA256");
            } catch (IllegalArgumentException e) {
                throw new ServerState.Refused(401, "The signature is not Base64");
            }
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            // 32 random bytes in URL-safe Base64 without padding give a 43-character token.
            String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            synchronized (this) {
                // The replay check and the token store share one lock, so two identical requests
                // racing can't both get a token. A key, timestamp and nonce are recorded only
                // after every other check passes, and nothing here removes them.
                if (!nonces.add(oauth.get("oauth_consumer_key") + "&" + oauth.get("oauth_timestamp") + "&" + oauth.get("oauth_nonce")))
                    throw new ServerState.Refused(401, "Nonce already used");
                // Expiry is now plus 86,399,000 ms, one second short of a day.
                tokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
            }
            json.put("access_token", token);
            json.put("token_type", "bearer");
            json.put("expires_in", TOKEN_SECONDS);
            send(exchange, 200, json);
        } catch (ServerState.Refused e) {
            refuse(exchange, e);
        }
    }

    /** The parameters of an "OAuth k="v", ..." header, percent-decoded. */
    static Map<String, String> oauthParams(String header) throws ServerState.Refused {
        // The header needs the exact prefix "OAuth ", trailing space included, which substring(6)
        // then skips.
        if (header == null || !header.startsWith("OAuth "))
            throw new ServerState.Refused(401, "An OAuth Authorization header is needed");
        Map<String, String> params = new HashMap<>();
        // Each comma-separated pair must be k="v" with both quotes; a later duplicate key
        // overwrites an earlier one.
        for (String pair : header.substring(6).split(",")) {
            int eq = pair.indexOf('=');
            String value = eq == -1 ? "" : pair.substring(eq + 1).trim();
            if (eq == -1 || value.length() < 2 || !value.startsWith("\"") || !value.endsWith("\""))
                throw new ServerState.Refused(401, "Malformed Authorization header");
            try {
                // Values are percent-decoded, so "a%2Bb" gives a+b and a bare + becomes a space. A
                // bad escape throws IllegalArgumentException and is refused as malformed.
                params.put(pair.substring(0, eq).trim(), URLDecoder.decode(value.substring(1, value.length() - 1), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new ServerState.Refused(401, "Malformed Authorization header");
            }
        }
        return params;
    }

    // ----- Ingest service

    void ingest(HttpExchange exchange) throws IOException {
        try {
            // /ingest/v1/catalog/<catalog>/layer/<layer>
            String[] parts = exchange.getRequestURI().getPath().split("/");
            // Splitting /ingest/v1/catalog/c/layer/l on / gives seven parts, the first one empty,
            // so the catalog and layer names sit at indexes 4 and 6.
            if (parts.length != 7 || !parts[2].equals("v1") || !parts[3].equals("catalog") || !parts[5].equals("layer"))
                throw new ServerState.Refused(404, "No layer " + exchange.getRequestURI().getPath());
            if (!exchange.getRequestMethod().equals("POST"))
                throw new ServerState.Refused(405, "Method " + exchange.getRequestMethod() + " not allowed");
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
            // An unknown token and one past its expiry are refused alike; expired tokens stay in
            // the map.
            synchronized (this) {
                Long expires = token == null ? null : tokens.get(token);
                if (expires == null || expires < System.currentTimeMillis())
                    throw new ServerState.Refused(401, "No valid bearer token");
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.startsWith("application/json"))
                throw new ServerState.Refused(415, "The layer takes application/json");
            // The body is trimmed and only its first character is checked.
            String body = new String(RadarWebServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (!body.startsWith("{") && !body.startsWith("["))
                throw new ServerState.Refused(400, "The body is no JSON");
            synchronized (this) {
                // Bodies are filed under catalog/layer, the same key ingested builds from its two
                // arguments.
                layers.computeIfAbsent(parts[4] + "/" + parts[6], k -> new ArrayList<>()).add(body);
            }
            Map<String, Object> json = new LinkedHashMap<>();
            // Each accepted post gets a fresh random TraceID.
            json.put("TraceID", UUID.randomUUID().toString());
            send(exchange, 200, json);
        } catch (ServerState.Refused e) {
            refuse(exchange, e);
        }
    }

    // ----- HTTP

    static void refuse(HttpExchange exchange, ServerState.Refused e) throws IOException {
        // The refusal's status is used as the HTTP status and is echoed in the body.
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("httpStatus", e.status);
        json.put("message", e.getMessage());
        send(exchange, e.status, json);
    }

    static void send(HttpExchange exchange, int status, Map<String, Object> json) throws IOException {
        byte[] body = RadarWebServer.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is the UTF-8 byte count; closing the response body stream ends the exchange.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
