// Stand-in for the prayer-times library's place (s.d_2), which is not served: where to compute
// and the clock the times are written in (hours from GMT plus daylight-saving hours).
package s;

public class d_2 {
    final double latitude;
    final double longitude;
    final double gmtDiff;
    final int dst;

    public d_2(double latitude, double longitude, double gmtDiff, int dst) {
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
