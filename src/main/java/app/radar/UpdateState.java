package app.radar;

/**
 * Whether this install still takes database updates. The web service's status 777 for a verified
 * user (RadarWebApi, AlertErrorListener) switches it to DONT_UPDATE; requests then carry up=1.
 */
public enum UpdateState {
    UPDATED,
    DONT_UPDATE;

    public boolean isUpdated() {
        return this != DONT_UPDATE;
    }
}
