/*
 * Sends one HTTP request per call to request and reports the outcome to a ConfigSource callback.
 * request sets timeouts, method, user agent, JSON content type and an optional If-Modified-Since
 * header, and writes a body for POST. openReader then picks the normal or error stream by status,
 * and readResponse drains it into one string. notifySuccessCallback or notifyErrorCallback turns
 * that text into the form the listener type expects. Exceptions raised while sending are caught
 * and also end in notifyErrorCallback, with no body.
 */
package app.consent.request;

import app.consent.ConfigResponseListener;
import app.consent.ConfigSource;
import app.consent.DownloadListener;
import app.useragent.UserAgent;

import io.didomi.sdk.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class HttpRequester {
    /**
     * Queried on every request for the User-agent header value.
     */
    public final UserAgent userAgentProvider;

    public HttpRequester(UserAgent userAgentProvider) {
        this.userAgentProvider = userAgentProvider;
    }

    /**
     * Statuses 200 to 399 read the normal stream, and any other status, such as 404 or 500, reads
     * the error stream so the server's error body is still captured. Returns null when the status
     * or stream cannot be obtained, which request reports as an error with no body.
     */
    public final BufferedReader openReader(HttpURLConnection conn) {
        try {
            int responseCode = conn.getResponseCode();

            if (responseCode < 400 && responseCode >= 200) {
                return new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                return new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            }
        } catch (IOException e) {
            Log.e("Error opening HTTP connection", e);
            return null;
        }
    }

    /**
     * Lines are joined with no separator, because readLine strips line terminators, so a
     * multi-line body comes back as one line. The reader is closed whether or not reading succeeds.
     */
    public final StringBuffer readResponse(BufferedReader reader) {
        try {
            String inputLine;
            final StringBuffer response = new StringBuffer();

            while ((inputLine = reader.readLine()) != null) {
                response.append(inputLine);
            }

            reader.close();
            return response;
        } catch (IOException e) {
            Log.e("Error opening HTTP connection", e);
            try {
                reader.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    /**
     * timeout is in milliseconds and applies separately to connecting and to each read.
     * lastModifiedTime is in epoch milliseconds, and 0 or less means no conditional header is
     * sent. A null callback is allowed and simply receives nothing.
     */
    public final void request(String method, String url, byte[] body, ConfigSource callback, int timeout, long lastModifiedTime) {

        try {
            URLConnection connection = new URL(url).openConnection();

            if (connection instanceof HttpURLConnection) {
                HttpURLConnection conn = (HttpURLConnection) connection;
                // All request properties must be set here, before writeBody or openReader, because
                // both open the connection and HttpURLConnection refuses header changes after
                // that.
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setRequestMethod(method);
                conn.setRequestProperty("User-agent", this.userAgentProvider.getUserAgent());
                conn.setRequestProperty("Content-Type","application/json");

                // If the time is set, send the "If-Modified-Since" header with it
                if (lastModifiedTime > 0) {
                    // English and GMT keep the value in the HTTP date form whatever the device
                    // locale and zone are. The pattern has no zone letter, so " GMT" is appended
                    // by hand below.
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String dateFormatted = sdf.format(lastModifiedTime);
                    String headerName = "If-Modified-Since";
                    String headerValue = dateFormatted + " GMT";
                    conn.setRequestProperty(headerName, headerValue);
                }

                // Only POST sends a body; a body passed with GET or any other method is ignored.
                if (method.equals("POST") && body != null) {
                    writeBody(conn, body);
                }

                BufferedReader in = openReader(conn);

                if (in == null) {
                    notifyErrorCallback(callback, null);
                } else {
                    StringBuffer response = readResponse(in);

                    // The status is checked again because readResponse also returns text for error
                    // statuses. A failed read (null) or a status outside 200 to 399 goes to the
                    // error callback with whatever text was read.
                    if (response == null || conn.getResponseCode() >= 400 || conn.getResponseCode() < 200) {
                        notifyErrorCallback(callback, response);
                    } else {
                        notifySuccessCallback(callback, response);
                    }
                }
            } else {
                Log.e("Invalid connection type : " + connection);
                notifyErrorCallback(callback, null);
            }
        } catch (MalformedURLException e) {
            Log.e("URL is malformed", e);
            notifyErrorCallback(callback, null);
        } catch (IOException e) {
            Log.e("Error opening HTTP connection", e);
            notifyErrorCallback(callback, null);
        } catch (Exception e) {
            Log.e("Error sending the HTTP request", e);
            notifyErrorCallback(callback, null);
        }
    }

    /**
     * setDoOutput must come before getOutputStream, which otherwise refuses to hand out a stream.
     * Any IOException here propagates to the catch blocks in request.
     */
    public final void writeBody(HttpURLConnection conn, byte[] body) throws IOException {
        conn.setDoOutput(true);
        OutputStream os = conn.getOutputStream();
        os.write(body);
        os.flush();
        os.close();
    }

    /**
     * DownloadListener gets the raw text, or "" when there is no body. ConfigResponseListener gets
     * onResponse with the parsed JSONObject; an empty body or text that is not a JSON object
     * yields an empty JSONObject instead, so that listener always receives a non-null object. Any
     * other ConfigSource type is ignored.
     */
    public final void notifySuccessCallback(ConfigSource callback, StringBuffer response) {
        if (callback == null) {
            return;
        }

        if (callback instanceof DownloadListener) {
            DownloadListener downloadListener = (DownloadListener) callback;
            downloadListener.onSuccess(response != null ? response.toString() : "");
        } else if (callback instanceof ConfigResponseListener) {
            ConfigResponseListener configListener = (ConfigResponseListener) callback;
            try {
                if (response == null || response.toString().length() <= 0) {
                    configListener.onResponse(new JSONObject());
                } else {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    configListener.onResponse(jsonObject);
                }
            } catch (Exception e) {
                Log.e("Cannot parse JSON response", e);
                configListener.onResponse(new JSONObject());
            }
        }
    }

    /**
     * Mirrors notifySuccessCallback but calls onFailure or onUpdate. For example, a 500 reply with
     * body {"error":"x"} reaches a ConfigResponseListener as onUpdate with that object, while a
     * non-JSON error page becomes an empty JSONObject.
     */
    public final void notifyErrorCallback(ConfigSource callback, StringBuffer response) {
        if (callback == null) {
            return;
        }

        if (callback instanceof DownloadListener) {
            DownloadListener downloadListener = (DownloadListener) callback;
            downloadListener.onFailure(response != null ? response.toString() : "");
        } else if (callback instanceof ConfigResponseListener) {
            ConfigResponseListener configListener = (ConfigResponseListener) callback;
            try {
                if (response == null || response.toString().length() <= 0) {
                    configListener.onUpdate(new JSONObject());
                } else {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    configListener.onUpdate(jsonObject);
                }
            } catch (Exception e) {
                Log.e("Cannot parse JSON error response", e);
                configListener.onUpdate(new JSONObject());
            }
        }
    }
}
