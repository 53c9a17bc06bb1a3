// Stand-in for the location manager library's configuration: how often the platform LocationManager is asked for updates.
package c.c.a;

public class LocationConfiguration {

    public final long minTimeMs;
    public final float minDistanceM;

    public LocationConfiguration(long minTimeMs, float minDistanceM) {
        this.minTimeMs = minTimeMs;
        this.minDistanceM = minDistanceM;
    }
}
