package app.radar;

import androidx.core.util.Consumer;

import com.bridemex.radarbot.MainActivity;

import app.alert.RadarAlert;
import app.alert.RadarDatabase;
import app.deeplink.DeepLink;

/**
 * Deep link "seeradar": shows the shared radar on the map. The radar's number (RadarAlert.radarId, the web
 * service's id_radar) is the link's only query value (RadarInfoFragment shares it under an empty name).
 */
public final class SeeRadarAction implements Consumer<DeepLink> {
    public final MainActivity activity;

    public SeeRadarAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(DeepLink deepLink) {
        String id = deepLink.getParam("", deepLink.getParam("id", ""));
        for (RadarAlert radar : RadarDatabase.getInstance().radars) {
            if (String.valueOf(radar.radarId).equals(id)) {
                RadarMapFragment.selectRadar(radar);
                return;
            }
        }
    }
}
