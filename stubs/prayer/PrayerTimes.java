// Stand-in for the prayer-times library's result (prayer.PrayerTimes), which is not served: one
// day's times as "HH:mm" in the clock of the place (prayer.Location) they were computed for.
package prayer;

public class PrayerTimes {
    private final String fajr;
    private final String sunrise;
    private final String dhuhr;
    private final String asr;
    private final String maghrib;
    private final String isha;
    private final String imsak;

    public PrayerTimes(String imsak, String fajr, String sunrise, String dhuhr, String asr, String maghrib, String isha) {
        this.imsak = imsak;
        this.fajr = fajr;
        this.sunrise = sunrise;
        this.dhuhr = dhuhr;
        this.asr = asr;
        this.maghrib = maghrib;
        this.isha = isha;
    }

    public String getFajr() {
        return fajr;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getDhuhr() {
        return dhuhr;
    }

    public String getAsr() {
        return asr;
    }

    public String getMaghrib() {
        return maghrib;
    }

    public String getIsha() {
        return isha;
    }

    public String getImsak() {
        return imsak;
    }

    public String getIftar() {
        return maghrib;
    }
}
