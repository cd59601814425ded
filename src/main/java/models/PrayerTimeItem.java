package models;

/**
 * One row of the prayer screen: its tab and prayer icons, the prayer's name and its local time.
 */
public class PrayerTimeItem {

    private final int tabIcon;
    private final int icon;
    private final String name;
    private final String time;

    public PrayerTimeItem(int tabIcon, int icon, String name, String time) {
        this.tabIcon = tabIcon;
        this.icon = icon;
        this.name = name;
        this.time = time;
    }

    public int getTabIcon() {
        return tabIcon;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
