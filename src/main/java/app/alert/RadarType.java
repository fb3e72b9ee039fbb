/*
 * Describes one kind of radar as parsed from the units JSON: its id, type string, whether it has a
 * limit, image settings, and the distances found for it in the database; getName resolves its
 * display name from resources.
 */
package app.alert;

import android.content.Context;

import com.bridemex.radarbot.RadarApp;
import com.bridemex.radars_uk_free.R;

import app.radar.AppConfig;

import java.util.ArrayList;

public class RadarType {
    public int id;
    public boolean hasLimit;
    public String type;
    public ArrayList<Integer> distances = new ArrayList<>();
    public int nameResId = 0;
    public int distanceWarning;
    public ImageInfo imageInfo;

    public static class ImageInfo {
        public String name;
        public String layout;
        public String customLayout;
        public String background;
        public String foreground;
        public String icon;
        public String noSpeedText;
    }

    /**
     * A nonzero db reads the radar_name array by id. Otherwise the radar_name_<id>_0 resource id
     * is looked up and cached, and the array is used when that lookup gives 0.
     */
    public String getName(int db) {
        Context ctx = RadarApp.getAppContext();
        if (db != 0) {
            String[] names = ctx.getResources().getStringArray(R.array.radar_name);
            return names[this.id];
        }
        if (this.nameResId == 0) {
            String key = AppConfig.DataStore.format("radar_name_%d_0", Integer.valueOf(this.id));
            this.nameResId = RadarApp.instance.getResourceId(key, "string");
        }
        if (this.nameResId != 0) {
            return ctx.getString(this.nameResId);
        }
        String[] names2 = ctx.getResources().getStringArray(R.array.radar_name);
        return names2[this.id];
    }

    @Override
    public boolean equals(Object obj) {
        // Types are equal by id alone, which matches hashCode.
        return (obj instanceof RadarType) && this.id == ((RadarType) obj).id;
    }

    @Override
    public int hashCode() {
        return this.id;
    }
}
