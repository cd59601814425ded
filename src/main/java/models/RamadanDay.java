package models;

/**
 * One row of the Ramadan calendar: the Gregorian date, its weekday and the day's imsak and iftar
 * times as computed ("HH:mm", UTC).
 */
public class RamadanDay {

    private final String gregorianDate;
    private final String dayName;
    private final String imsak;
    private final String iftar;

    public RamadanDay(String gregorianDate, String dayName, String imsak, String iftar) {
        this.gregorianDate = gregorianDate;
        this.dayName = dayName;
        this.imsak = imsak;
        this.iftar = iftar;
    }

    public String getGregorianDate() {
        return gregorianDate;
    }

    public String getDayName() {
        return dayName;
    }

    public String getImsak() {
        return imsak;
    }

    public String getIftar() {
        return iftar;
    }
}
