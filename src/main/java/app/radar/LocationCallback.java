package app.radar;

import android.location.Location;

import com.bridemex.radarbot.Splash;

import org.json.JSONObject;

import network.ErrorInfo;

/**
 * The web service's answer to the country at the last known location (Splash.checkLocation):
 * loads that country's database, or lets the user pick the country when it can't be told.
 */
public final class LocationCallback implements RadarWebApi.JsonCallback
{
    public final Splash splash;
    public final Location location;

    public LocationCallback(Splash splash, Location location) {
        this.splash = splash;
        this.location = location;
    }

    @Override
    public final void onResult(JSONObject response, ErrorInfo error) {
        String countryCode = null;
        if (error == null && response != null)
            countryCode = response.optString("country_code", null);
        if (countryCode != null && AppUtils.indexOfCountry(countryCode) != -1) {
            Settings2.setCountry(countryCode);
            this.splash.loadDatabase(4);
        } else {
            AppUtils.showCountryPicker(this.splash.countryPickListener);
        }
    }
}
