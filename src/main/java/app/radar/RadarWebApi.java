/*
 * Client for the app's web services. Most calls start from baseParams or locationParams, add their
 * own fields and hand everything to postToServer. postToServer first asks UserVerification for a
 * token, and the request is only sent after that. RedirectingLicenseCheck adds a signed payload
 * and sends the request through sendPlainRequest. sendRequest is a raw-bytes variant that follows
 * redirects and reacts to special status codes. uploadLocationData also sends location data to an
 * ingest endpoint, using an OAuth 1.0 HMAC-SHA256 client-credentials token that is reused while it
 * is valid.
 */
package app.radar;

import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.bridemex.radarbot.RadarApp;

import app.alert.RadarAlert;
import app.auth.AuthManager;
import app.auth.AuthResultConsumer;
import app.auth.BearerRequestConsumer;
import app.auth.JsonBodyConsumer;
import app.consent.ConsentFlow;
import app.core.util.Logger;
import app.lib.play.vending.licensing.LicenseValidator;
import app.network.HttpRequest;
import app.network.oauth.OAuthConfig;
import app.network.oauth.OAuthToken;
import app.network.oauth.TokenResponseHandler;
import app.push.PushToken;
import app.security.UserVerification;
import app.text.util.Helpers;
import network.DeviceId;
import network.ErrorInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class RadarWebApi {

    /**
     * Sent as ws_version with every baseParams set.
     */
    public static final int WS_VERSION = 2;

    /**
     * Sent as the os parameter in baseParams.
     */
    private static final int OS_ANDROID = 0;

    public static Boolean cachedFlag;

    public static long lastRequestTime;

    /**
     * sendRequest casts any non-null instance to DownloadResponseHandler when delivering, so other
     * implementations passed there throw ClassCastException.
     */
    public interface RequestCallback {
    }

    public interface JsonCallback {
        void onResult(JSONObject response, ErrorInfo errorInfo);
    }

    /**
     * The server expects booleans as "1" or "0".
     */
    public static String toFlagString(boolean bool) {
        return bool ? "1" : "0";
    }

    // Formats with 6 decimal places
    public static String formatCoordinate(double coordinate) {
        // Locale.ENGLISH keeps a dot as decimal separator whatever the device locale, e.g. 40.4168
        // becomes "40.416800".
        return String.format(Locale.ENGLISH, "%.6f", coordinate);
    }

    // Formats with 4 decimal places
    public static String formatDecimal4(float f) {
        // e.g. 1.5f becomes "1.5000", with a dot in any locale.
        return String.format(Locale.ENGLISH, "%.4f", f);
    }

    // Performs a HTTP request
    public static void
    sendRequest(int method, String url, final FormParams params, final RequestCallback callback)
    {
        String requestUrl = url;
        // For GET the parameters go into the query string, joined with & when the URL already has
        // one: "a.php?x=1" plus y=2 gives "a.php?x=1&y=2"; other methods send them as the body
        // through getParams.
        if (method == Request.Method.GET && params != null && !params.isEmpty()) {
            requestUrl = Helpers.newBuilderOf(url)
                    .append(url.indexOf('?') == -1 ? "?" : "&")
                    .append(params.toQueryString())
                    .toString();
        }

        // Runs on every call, so redirect re-sends are counted as separate requests.
        AppConfig.DataStore.logEvent(RadarApp.getAppContext(), "ws_request_android");

        Request<byte[]> request = new Request<byte[]>(method, requestUrl, new RequestErrorListener(callback)) {
            @Override
            public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // The raw body is passed on unchanged, with cache headers parsed from the
                // response.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public void deliverResponse(byte[] response) {
                // Success is logged as ws_request_android_ok before the callback runs; a null
                // callback only logs.
                logRequestResult(null);

                final RequestCallback callback2 = callback;
                if (callback2 != null) {
                    ((DownloadResponseHandler) callback2).onResponse(response, null);
                }
            }

            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public void deliverError(VolleyError volleyError) {
                try {
                    // With no networkResponse, as on a timeout or a lost connection, the status
                    // checks throw, and the catch leads to the default error delivery at the end.
                    NetworkResponse networkResponse = volleyError.networkResponse;

                    // Handle redirections
                    if (networkResponse.statusCode == 307) {
                        // 307 repeats the request at the Location URL with the same method; for
                        // GET the params are not passed again.
                        String redirectUrl = networkResponse.headers.get("Location");
                        sendRequest(method, redirectUrl, method == Request.Method.GET ? null : params, callback);
                        return;

                    } else if (networkResponse.statusCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                        // 403 is logged and reported to the callback as a null response, and the
                        // error goes no further.
                        logRequestResult(volleyError);
                        final RequestCallback callback2 = callback;
                        if (callback2 != null) {
                            ((DownloadResponseHandler) callback2).onResponse(null, null);
                        }
                        return;

                    } else if (networkResponse.statusCode == 777) {
                        // Status 777 changes global state only when the user is verified: the
                        // update state becomes DONT_UPDATE and the feature gate becomes
                        // OverrideFeatureGate; the error is then still delivered below.
                        if (UserVerification.isVerified()) {
                            AppUtils.updateState = UpdateState.DONT_UPDATE;
                            PrefsHelper.featureGate = OverrideFeatureGate.INSTANCE;
                        }
                    } else {
                        switch (networkResponse.statusCode) {
                            // The URL of the request is a redirection, so connect to the new URL
                            case HttpsURLConnection.HTTP_MOVED_PERM:
                            case HttpsURLConnection.HTTP_MOVED_TEMP:
                            case HttpsURLConnection.HTTP_SEE_OTHER:
                                // 301, 302 and 303 are re-sent to Location as a GET without
                                // parameters, whatever the original method.
                                String redirectUrl = networkResponse.headers.get("Location");
                                sendRequest(Request.Method.GET, redirectUrl, null, callback);
                                return;
                        }
                    }
                } catch (Exception e) {
                }

                // Reached for 777, for any other status and whenever redirect handling throws;
                // Volley then passes the error to the RequestErrorListener given in the
                // constructor.
                super.deliverError(volleyError);
            }

            @Override
            public Request.Priority getPriority() {
                return Request.Priority.IMMEDIATE;
            }

        };

        // 10 s timeout with one retry; a backoff multiplier of 1 makes Volley double the timeout
        // to 20 s for the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, 1, 1f));

        // The request is queued on the Volley queue returned by getLocationManager, which runs it
        // asynchronously.
        RadarApp.instance.getLocationManager().add(request);
    }

    /**
     * Puts the package name, license data, signature and device id into one JSON object. The
     * server gets it encoded as x, plus a hash of the same plain JSON as h. Any exception leaves
     * params without x and h.
     */
    public static void putSignedPayload(FormParams params, String data, String signature) {
        String appPackage = RadarApp.instance.getApplicationContext().getPackageName();
        JSONObject json = new JSONObject();
        try {
            json.put("p", appPackage);
            json.put("d", data);
            json.put("s", signature);
            json.put("u", DeviceId.getDeviceId(RadarApp.getAppContext()));
            String strJson = json.toString();
            String strJsonEnc = AppUtils.encode(strJson);
            params.put("x", strJsonEnc);
            String strHash = AppUtils.hash(strJson);
            params.put("h", strHash);
        } catch (Exception e) {
        }
    }

    public static void checkUpdateDatabase(int version, final JsonCallback callback) {
        //----- Send request

        FormParams params = baseParams();
        params.put("version", String.valueOf(version));
        String url = buildUrl("ws_check_update_database.php");
        postToServer(url, params, callback);
    }

    public static void confirmAlert(int alertId,
                                    boolean speedOver,
                                    final JsonCallback callback)
    {
        //----- Send request

        FormParams params = baseParams();
        params.put("id_alerta", String.valueOf(alertId));
        // speedOver is sent as estado in "1"/"0" form.
        params.put("estado", toFlagString(speedOver));

        String url = buildUrl("ws_confirm_alert.php");
        postToServer(url, params, callback);
    }

    public static void confirmRadar(RadarAlert alert,
                                    boolean isCorrectionChecked,
                                    final JsonCallback callback)
    {
        //----- Send request
        final double latitude = alert.latitude;
        final double longitude = alert.longitude;
        final int idRadar = alert.radarId;
        final int category = alert.category;

        FormParams params = locationParams(latitude, longitude);
        params.put("id_radar", String.valueOf(idRadar));
        // tipo is "1" only for alerts of category 1.
        params.put("tipo", toFlagString(category == 1));
        params.put("correcto", toFlagString(isCorrectionChecked));

        String url = buildUrl("ws_confirm_radar.php");
        postToServer(url, params, callback);
    }

    /**
     * Same URL and query handling as sendRequest, but the string body goes to JsonResponseListener
     * and errors go to AlertErrorListener, with no redirect or status handling.
     */
    public static void
    sendPlainRequest(int method, String url, final FormParams params, final JsonCallback callback)
    {
        //----- Create URL

        String requestUrl = url;
        if (method == Request.Method.GET && params != null && !params.isEmpty()) {
            requestUrl = Helpers.newBuilderOf(url)
                    .append(url.indexOf('?') == -1 ? "?" : "&")
                    .append(params.toQueryString())
                    .toString();
        }

        //----- Create request

        AppConfig.DataStore.logEvent(RadarApp.getAppContext(), "ws_request_android");

        Request<String> request = new StringRequest(method, requestUrl, new JsonResponseListener(callback), new AlertErrorListener(callback))
        {
            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public Request.Priority getPriority() {
                return Request.Priority.IMMEDIATE;
            }

        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, 1, 1f));

        RadarApp.instance.getLocationManager().add(request);
    }

    public static void getCountry(final double latitude, final double longitude, final JsonCallback callback) {
        //----- Send request

        FormParams params = locationParams(latitude, longitude);
        String url = buildUrl("ws_get_country.php");
        postToServer(url, params, callback);
    }

    public static void getRadarReliability(final RadarAlert alert, final JsonCallback callback) {
        //----- Send request

        FormParams params = locationParams(alert.latitude, alert.longitude);
        params.put("id_radar", String.valueOf(alert.radarId));
        String url = buildUrl("ws_get_mobile_radar_reliability.php");
        postToServer(url, params, callback);
    }

    //----- License check

    public static long nextLicenseCheckTime() {
        // At time T the result lies between T+600000 and T+900000 ms; Math.random is below 1, so
        // exactly 15 minutes is never returned.
        long time = System.currentTimeMillis();

        // From 10 to 15 minutes between requests
        TimeUnit minutes = TimeUnit.MINUTES;
        time += minutes.toMillis(10);
        time += (long) (Math.random() * minutes.toMillis(5));

        Logger.debug("LICENSE", Helpers.newBuilderOf("Next license check: ").append(new Date(time)).toString());

        return time;
    }

    /**
     * Every web service request starts from these common fields; pais is added only once a current
     * country is known.
     */
    public static FormParams baseParams() {
        final FormParams params = new FormParams();
        params.put("ws_version", String.valueOf(WS_VERSION));
        params.put("rb_version", String.valueOf(106));
        params.put("password", "YOUR_WS_PASSWORD");

        // Country
        if (AppUtils.currentCountry != null) {
            params.put("pais", AppUtils.currentCountry);
        }

        //----- Id dispositivo
        final String id = DeviceId.getDeviceId(RadarApp.getAppContext());
        params.put("id_dispositivo", id);

        //----- Package name (subtipo en webservices)
        final String pack = RadarApp.instance.getApplicationContext().getPackageName();
        // The package name is sent encoded with AppUtils.encode, not as plain text.
        params.put("p", AppUtils.encode(pack));

        //----- Sistema operativo (os en webservices)
        params.put("os", String.valueOf(OS_ANDROID));

        //----- Actualizado (up en webservices)
        params.put("up", String.valueOf(!AppUtils.updateState.isUpdated() ? 1 : 0));

        // A fetch is started when no push token is cached, and the token is read again right
        // after; id_firebase is only added if the token is set by then.
        if (PushToken.token == null) {
            PushToken.fetchToken(null);
        }
        final String firebaseId = PushToken.token;

        if (firebaseId != null) {
            // Id firebase
            params.put("id_firebase", firebaseId);
        }

        return params;
    }

    public static FormParams locationParams(double latitude, double longitude) {
        // Adds the coordinates with six decimals to the base set.
        FormParams params = baseParams();

        //----- Latitud
        params.put("latitud", formatCoordinate(latitude));

        //----- Longitud
        params.put("longitud", formatCoordinate(longitude));
        return params;
    }

    public static String buildUrl(String page) {
        // The page is joined to the endpoint_ws_radarbot config value with a slash, e.g. base "X"
        // and page "a.php" give "X/a.php".
        String url = AppConfig.getInstance().getString("endpoint_ws_radarbot");

        return url + "/" + page;
    }

    /**
     * Nothing is sent here: UserVerification.requestToken runs first, and the LicenseCheckListener
     * keeps the method, URL, params and callback for sending afterwards.
     */
    public static void postToServer(String url, FormParams params, JsonCallback callback) {
        //----- Obtain token

        UserVerification.requestToken(
                new LicenseCheckListener(params, Request.Method.POST, url, callback));
    }

    /**
     * Event name is ws_request_android_ok on success, the HTTP status on an error with a response
     * (e.g. ws_request_android_403), or ws_request_android_error without one.
     */
    public static void logRequestResult(VolleyError error) {
        // Event name
        String name;
        // Code
        if (error == null) {
            name = "ok";
        } else {
            // Error code
            NetworkResponse networkResponse = error.networkResponse;
            name = networkResponse != null ? String.valueOf(networkResponse.statusCode) : "error";
        }
        // Format event
        name = String.format("ws_request_android_%s", name);

        AppConfig.DataStore.logEvent(RadarApp.getAppContext(), name);
    }

    public static void uploadLocationData(String data, JsonCallback callback) {
        // Without consent for geolocation_data nothing is uploaded and callback is never called.
        if (!ConsentFlow.isPurposeGranted("geolocation_data")) {
            return;
        }

        // Upload to own tracker
        if (AppConfig.getInstance().getString("data_collect_service").contains("iteration")) {
            // The tracker upload runs when data_collect_service contains "iteration"; the ingest
            // upload below is checked on its own, so one call can do both.
            FormParams params = baseParams();
            params.put("loc_data", data);
            postToServer(AppConfig.getInstance().getString("endpoint_ws_tracker") + "/ws_upload_location_data_gps.php", params, callback);
        }

        // Upload to HERE ingest service
        if (AppConfig.getInstance().getString("data_collect_service").contains("here") && ConsentFlow.isVendorGranted("c:heremaps-fHzdzpk6")) {
            boolean loggingEnabled = Logger.DEBUG;
            // AuthManager is created on first use and then shared through its static instance.
            if (AuthManager.instance == null) {
                AuthManager.instance = new AuthManager();
            }
            AuthManager manager = AuthManager.instance;
            HereUploadCallback uploadCallback = new HereUploadCallback(callback);
            HttpRequest.Method requestMethod = HttpRequest.Method.POST;
            // The catalog and layer names fill the two placeholders of the ingest path.
            String ingestUrl = String.format(AppConfig.getInstance().getString("endpoint_here_ingest") + "/ingest/v1/catalog/%s/layer/%s",
                    "radarbot-stream", "radarbot-stream-layer-json");
            JsonBodyConsumer bodyConsumer = new JsonBodyConsumer(ingestUrl, data, uploadCallback);
            // requestConsumer holds the method and bodyConsumer, which carries the ingest URL,
            // data and uploadCallback; it is the step that runs once a token is available, here or
            // after a new token arrives.
            BearerRequestConsumer requestConsumer = new BearerRequestConsumer(manager, requestMethod, bodyConsumer);

            // Reuse the current token while it is valid
            OAuthToken token = manager.token;
            if (token != null) {
                long currentTimeMillis = System.currentTimeMillis();
                // A token counts as valid from fetchedAt up to, but not including, validUntil; a
                // device clock set before fetchedAt forces a new fetch.
                if (currentTimeMillis >= token.fetchedAt && currentTimeMillis < token.validUntil) {
                    requestConsumer.accept(manager.token);
                    return;
                }
            }

            // Request a new token signed with OAuth 1.0 HMAC-SHA256
            OAuthConfig signer = manager.config;
            AuthResultConsumer resultConsumer = new AuthResultConsumer(manager, requestConsumer);
            StringBuilder nonce = new StringBuilder();
            // The nonce is the current time in hex, a dash, and 8 random bytes as 16 hex digits,
            // e.g. "18C2A3F1B20-" followed by 16 hex characters.
            nonce.append(String.format("%X", System.currentTimeMillis()));
            nonce.append('-');
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 8; i++) {
                nonce.append(String.format("%02X", random.nextInt(256)));
            }
            signer.nonce = nonce.toString();
            // OAuth timestamps are in seconds, not milliseconds.
            signer.timestamp = System.currentTimeMillis() / 1000L;
            // The parameters are listed in alphabetical order with each value percent-encoded, as
            // OAuth 1.0 requires for the signature base string.
            String parameters = String.format("grant_type=client_credentials&oauth_consumer_key=%s&oauth_nonce=%s&oauth_signature_method=%s&oauth_timestamp=%s&oauth_version=%s",
                    OAuthConfig.percentEncode(signer.accessKeyId), OAuthConfig.percentEncode(signer.nonce),
                    OAuthConfig.percentEncode("HMAC-SHA256"), OAuthConfig.percentEncode(String.valueOf(signer.timestamp)),
                    OAuthConfig.percentEncode("1.0"));
            // The base string is the method, the encoded token URL and the encoded parameter
            // string, joined by &.
            String baseString = String.format("POST&%s&%s", OAuthConfig.percentEncode(signer.tokenUrl), OAuthConfig.percentEncode(parameters));
            // The client-credentials flow has no token secret, so the key is the encoded consumer
            // secret followed by & and an empty part.
            String signingKey = OAuthConfig.percentEncode(signer.accessKeySecret) + "&";
            String signature;
            try {
                SecretKeySpec spec = new SecretKeySpec(signingKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(spec);
                // NO_WRAP keeps the Base64 signature on one line so it fits into a single header
                // value.
                signature = Base64.encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP).trim();
            } catch (Exception e) {
                e.printStackTrace();
                signature = null;
            }
            // Any failure while building or sending the token request reports null to
            // resultConsumer.
            try {
                String authorization = String.format("OAuth oauth_consumer_key=\"%s\",oauth_signature_method=\"%s\",oauth_timestamp=\"%s\",oauth_nonce=\"%s\",oauth_version=\"%s\",oauth_signature=\"%s\"",
                        OAuthConfig.percentEncode(signer.accessKeyId), OAuthConfig.percentEncode("HMAC-SHA256"),
                        OAuthConfig.percentEncode(String.valueOf(signer.timestamp)), OAuthConfig.percentEncode(signer.nonce),
                        OAuthConfig.percentEncode("1.0"), OAuthConfig.percentEncode(signature));
                HttpRequest request = new HttpRequest(signer.requestQueue);
                request.method = requestMethod;
                request.url = signer.tokenUrl;
                request.headers.put("Content-Type", "application/x-www-form-urlencoded");
                request.headers.put("Authorization", String.valueOf(authorization));
                request.headers.put("Cache-Control", "no-cache");
                // grant_type is sent in the form body as well as being part of the signed
                // parameters.
                request.params.put("grant_type", "client_credentials");
                request.send(new TokenResponseHandler(resultConsumer));
            } catch (Exception e) {
                e.printStackTrace();
                resultConsumer.accept(null);
            }
        }
    }

    /**
     * License validator that sends the stored request once the check ends: on error unchanged with
     * the original listener, on verify with the signed payload added and a LicenseResultCallback
     * as listener.
     */
    public static class RedirectingLicenseCheck extends LicenseValidator {
        public final int requestMethod;
        public final String url;
        public final FormParams params;
        public final JsonCallback listener;

        public RedirectingLicenseCheck(int requestMethod, String url, FormParams params, JsonCallback listener) {
            this.requestMethod = requestMethod;
            this.url = url;
            this.params = params;
            this.listener = listener;
        }

        @Override
        public void handleError() {
            // On error the request is still sent, without the x and h fields.
            redirect(listener);
        }

        @Override
        public void verify(PublicKey publicKey, int type, String data, String signature) {
            putSignedPayload(params, data, signature);
            // params is changed in place before it is sent.
            redirect(new LicenseResultCallback(this, type, data, signature));
        }

        public final void redirect(JsonCallback listener_2) {
            Logger.debug("LICENSE", Helpers.newBuilderOf("redirect to:").append(url).toString());
            RadarWebApi.sendPlainRequest(requestMethod, url, params, listener_2);
        }
    }

    // Used on WS Requests.
    public static class FormParams extends LinkedHashMap<String, String> {
        @Override
        public String put(String key, String value) {
            // Null values are stored as empty strings, so the query string and the request body
            // never contain a null.
            return super.put(key, value != null ? value : "");
        }

        public String toQueryString() {
            StringBuilder result = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : entrySet()) {
                    // & goes between pairs, never before the first one.
                    if (result.length() != 0) {
                        result.append('&');
                    }
                    // Only values are URL-encoded and keys are kept as they are, e.g. a with "x y"
                    // gives "a=x+y".
                    String value = URLEncoder.encode(entry.getValue(), "UTF-8");
                    result.append(entry.getKey())
                            .append('=')
                            .append(value);
                }
            } catch (UnsupportedEncodingException ex) {
            }
            return result.toString();
        }
    }
}
