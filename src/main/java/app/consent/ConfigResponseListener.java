/*
 * Receives configuration JSON, with one callback for a response and another for an update.
 */
package app.consent;

import org.json.JSONObject;

public interface ConfigResponseListener extends ConfigSource {

    void onResponse(JSONObject response);

    void onUpdate(JSONObject response);
}
