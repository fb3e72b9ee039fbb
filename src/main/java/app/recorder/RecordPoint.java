package app.recorder;

import android.location.Location;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A point for a recording with speed, time and location
 */

public class RecordPoint {
    /**
     * Current speed
     */
    public float speed;
    /**
     * Time when this point was obtained
     */
    public Date time;
    /**
     * LatLon information where this speed was obtained
     */
    public Location location;

    public RecordPoint(float speedKmH, Date date, Location loc) {
        speed = speedKmH;
        time = date;
        location = loc;
    }

    /**
     * Reads one point in the order SaveRecordListener writes it: time, speed, latitude, longitude.
     * A truncated stream throws IOException.
     */
    public RecordPoint(DataInputStream dataStream) throws IOException {
        final long timeValue = dataStream.readLong();
        time = new Date(timeValue);
        speed = dataStream.readFloat();
        // Only latitude and longitude are restored. The provider name is empty.
        location = new Location("");
        location.setLatitude(dataStream.readDouble());
        location.setLongitude(dataStream.readDouble());
    }
}
