/*
 * Orders radar alerts for the map overlay so that farther alerts come first and the overlay's
 * selected radar sorts last. The selected radar is read from the host's outer fragment on every
 * comparison, so a change of selection affects later sorts.
 */
package app.radar;

import android.location.Location;

import app.alert.RadarAlert;

import java.util.Comparator;

public class DistanceComparator implements Comparator
{
    public final RadarMapFragment.RadarOverlayView host;
    public final Location location;

    public DistanceComparator(RadarMapFragment.RadarOverlayView host, Location location)
    {
        this.host = host;
        this.location = location;
    }

    @Override
    public int compare(Object arg0, Object arg1)
    {
        final RadarAlert lhs = (RadarAlert) arg0;
        final RadarAlert rhs = (RadarAlert) arg1;
        
        RadarAlert selected = host.outer.selectedRadar;
            
        // Example: lhs at 100 m and rhs at 50 m gives Double.compare(50, 100) = -1, so lhs sorts
        // first; identical references give 0 before any distance is computed.
        return (lhs == rhs) ? 0 : (lhs == selected) ? 1 : ((rhs == selected) ? -1 : Double.compare(rhs.distanceTo(location), lhs.distanceTo(location)));
    }
}
