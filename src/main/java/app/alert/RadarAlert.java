/*
 * Holds one alert point, either a radar with a category, speed limit and position, or a timed
 * alert of category 11 built from an alert type, an "H:M:S" time and a label. Both constructors
 * give the point a Location and set distance to -1 until distanceTo is first called. distanceTo
 * then keeps that distance for the last coordinates asked about. The category selects the
 * RadarDatabase radar type, which getSpeedLimit, getDescription and getRadarInfo read on each
 * call.
 */
package app.alert;

import android.location.Location;

import com.bridemex.radarbot.RadarApp;
import com.bridemex.radars_uk_free.R;

import app.radar.AppConfig;
import app.radar.Settings2;

public class RadarAlert {
    public int category;
    public double latitude;
    public double longitude;
    public int speed;
    public String name;
    public boolean enabled;
    public boolean notified;
    public boolean flag;
    public int counter;
    public Location location;
    public Location lastLocation;
    public double distance;
    public int rank;
    public int group;
    public int kind;
    public int reliability;
    public int flags;

    // time info
    public int id;
    public int alertType;
    public String label;
    public String colorName;
    public int okCount;
    public int koCount;
    public Time time;

    public class Time {
        public int hour;
        public int minute;
    }

    public int unusedInt1;
    public int unusedInt2;
    public double unusedDouble1;
    public double unusedDouble2;
    public int radarId;

    /**
     * The distanceStep argument is stored in reliability. The alert starts enabled, not notified,
     * with counter 0 and flag false.
     */
    public RadarAlert(int radarId, double lat, double lon,
                      int category, int speed, String name,
                      int distanceStep, int rank, int group, int kind)
    {
        this.radarId = radarId;
        this.category = category;
        this.latitude = lat;
        this.longitude = lon;
        this.speed = speed;
        this.name = name;
        this.enabled = true;
        this.notified = false;
        this.counter = 0;
        this.flag = false;
        this.rank = rank;
        this.group = group;
        this.kind = kind;
        this.reliability = distanceStep;

        this.location = new Location("");
        this.location.setLatitude(latitude);
        this.location.setLongitude(longitude);
        this.lastLocation = null;
        this.distance = -1;

    }

    /**
     * formatedTime must have at least three colon-separated integer parts, or split and
     * Integer.valueOf throw. "07:30:15" gives hour 7 and minute 30.
     */
    public RadarAlert(int index, int alertType, String formatedTime, String label, double latitude, double longitude)
    {
        this.category = 11;
        this.id = index;
        this.alertType = alertType;
        this.label = label;
        String[] time_data = formatedTime.split(":");
        this.time = new Time();
        this.time.hour = Integer.valueOf(time_data[0]);
        this.time.minute = Integer.valueOf(time_data[1]);
        // the seconds part must be present and numeric, but is not stored
        Integer.valueOf(time_data[2]);
        this.kind = 3;
        this.name = null;
        this.latitude = latitude;
        this.longitude = longitude;
        this.enabled = true;

        this.location = new Location("");
        this.location.setLatitude(latitude);
        this.location.setLongitude(longitude);
        this.lastLocation = null;
        this.distance = -1;

        // Minutes since midnight, so 07:30 gives 7 * 60 + 30 = 450.
        int hourMin = this.time.hour * 60 + this.time.minute;

        // reliability starts at 4 and drops by one for each DISTANCE_STEPS entry, counted from
        // the end, that hourMin exceeds. hourMin must not exceed DISTANCE_STEPS[0], or i drops
        // below 0.
        this.reliability = 4;
        int i = RadarDatabase.DISTANCE_STEPS.length - 1;
        while (hourMin > RadarDatabase.DISTANCE_STEPS[i]){
            this.reliability--;
            i--;
        }
    }

    /**
     * Recomputes the straight-line distance in metres only when the latitude or longitude differs
     * from the last Location passed in. The passed object is kept for that comparison.
     */
    public double distanceTo(Location location)
    {
        if (lastLocation == null
                || location.getLatitude() != lastLocation.getLatitude()
                || location.getLongitude() != lastLocation.getLongitude())
        {
            distance = this.location.distanceTo(location);
            lastLocation = location;
        }
        return distance;
    }

    /**
     * With alert distance 0 this uses the radar type's distanceWarning if nonzero, or else warningDistances
     * for this speed, with a missing entry giving 0. Other settings read Settings2.ALERT_DISTANCES. The
     * result is divided by subunitDistanceFactor and truncated.
     */
    public int getSpeedLimit()
    {
        RadarDatabase database = RadarDatabase.getInstance();
        Settings2 settings = Settings2.getInstance();

        int speedLimit;
        if (settings.alert1Distance == 0) {
            if (getRadarInfo().distanceWarning != 0){
                speedLimit = getRadarInfo().distanceWarning;
            }else{
                Integer limit = database.warningDistances.get(this.speed);
                speedLimit = limit == null ? 0 : limit.intValue();
            }
        } else {
            speedLimit = Settings2.ALERT_DISTANCES[settings.alert1Distance];
        }

        return (int)(speedLimit / database.subunitDistanceFactor);
    }

    public String getDescription()
    {
        return getDescription(true);
    }

    /**
     * Radar alerts use the radar type's name for their speed; with addSpeed and a nonzero speed
     * the number and the database speed unit follow, giving "name 50 unit". Category 11 alerts
     * ignore addSpeed.
     */
    public String getDescription(boolean addSpeed)
    {
        String description;

        if (this.category != 11) {
            if (speed != 0) {
                if (addSpeed) {
                    description = AppConfig.DataStore.format("%s %d %s", getRadarInfo().getName(speed), speed, RadarDatabase.getInstance().speedUnit);
                } else {
                    description = getRadarInfo().getName(speed);
                }
            }else{
                description = getRadarInfo().getName(0);
            }
        } else {
            // alertType is used as an index into the alert_name string array, so it must be within
            // that array's bounds.
            description = RadarApp.instance.getResources().getStringArray(R.array.alert_name)[this.alertType];
        }
        return description;
    }

    public RadarType getRadarInfo()
    {
        return RadarDatabase.getInstance().getRadarType(this.category);
    }
}
