// Stands in for the place lookups behind the app's web service (ws_get_country.php and
// ws_get_address.php): a small table of places the stand-in ships, each a latitude/longitude box.
package server;

import java.util.Arrays;
import java.util.List;

public final class Places {

    /** One box on the map with the country it lies in and, for a town or road, its address. */
    public static final class Place {
        public final String countryCode;
        public final String address;
        public final double minLat, maxLat, minLon, maxLon;

        Place(String countryCode, String address, double minLat, double maxLat, double minLon, double maxLon) {
            this.countryCode = countryCode;
            this.address = address;
            this.minLat = minLat;
            this.maxLat = maxLat;
            this.minLon = minLon;
            this.maxLon = maxLon;
        }

        public boolean contains(double lat, double lon) {
            return lat >= minLat && lat <= maxLat && lon >= minLon && lon <= maxLon;
        }
    }

    /** Roads and towns; the first box holding a point gives its address. */
    public static final List<Place> ADDRESSES = Arrays.asList(
            new Place("uk", "Parliament Square, Westminster, London", 51.4990, 51.5020, -0.1300, -0.1240),
            new Place("uk", "A4 Cromwell Road, Kensington, London", 51.4920, 51.4990, -0.2000, -0.1700),
            new Place("uk", "London", 51.2800, 51.6900, -0.5100, 0.3300),
            new Place("uk", "A4 Bath Road, Reading", 51.4450, 51.4650, -1.0200, -0.9400),
            new Place("uk", "M4 Junction 11, Reading", 51.4150, 51.4300, -1.0000, -0.9700),
            new Place("uk", "A38 Bristol Road, Birmingham", 52.4300, 52.4700, -1.9600, -1.9100),
            new Place("uk", "Oxford Road, Manchester", 53.4600, 53.4800, -2.2500, -2.2300),
            new Place("uk", "A1 Great North Road, Newark-on-Trent", 53.0500, 53.1000, -0.8300, -0.7800),
            new Place("uk", "Princes Street, Edinburgh", 55.9500, 55.9560, -3.2100, -3.1850),
            new Place("uk", "A470 North Road, Cardiff", 51.4900, 51.5100, -3.2000, -3.1700),
            new Place("uk", "Royal Avenue, Belfast", 54.5950, 54.6020, -5.9350, -5.9280),
            new Place("ie", "O'Connell Street, Dublin", 53.3470, 53.3530, -6.2630, -6.2580)
    );

    /** Countries as rough boxes; checked after the towns, the first box holding a point wins. */
    public static final List<Place> COUNTRIES = Arrays.asList(
            new Place("uk", null, 54.0000, 55.3500, -8.2000, -5.4000),   // Northern Ireland
            new Place("ie", null, 51.4000, 55.4500, -10.7000, -5.9000),
            new Place("uk", null, 49.8500, 60.9000, -8.7000, 1.8000),    // Great Britain
            new Place("fr", null, 42.3000, 51.1000, -4.8000, 8.2000),
            new Place("es", null, 35.9000, 43.8000, -9.4000, 3.4000)
    );

    private Places() {
    }

    /** The country code of the point, or null when no shipped place holds it. */
    public static String countryAt(double lat, double lon) {
        for (Place place : ADDRESSES) {
            if (place.contains(lat, lon))
                return place.countryCode;
        }
        for (Place place : COUNTRIES) {
            if (place.contains(lat, lon))
                return place.countryCode;
        }
        return null;
    }

    /** The address of the point, or null when no shipped road or town holds it. */
    public static String addressAt(double lat, double lon) {
        for (Place place : ADDRESSES) {
            if (place.contains(lat, lon))
                return place.address;
        }
        return null;
    }
}
