// Stand-in for the prayer-times library's place (prayer.Location), which is not served: where to
// compute and the clock the times are written in (hours from GMT plus daylight-saving hours).
package prayer;

public class Location {
    final double latitude;
    final double longitude;
    final double gmtDiff;
    final int dst;

    public Location(double latitude, double longitude, double gmtDiff, int dst) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.gmtDiff = gmtDiff;
        this.dst = dst;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getGmtDiff() {
        return gmtDiff + dst;
    }
}
