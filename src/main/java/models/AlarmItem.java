package models;

/**
 * The saved alarm of one prayer row (the list keeps the prayer screen's seven rows in order).
 * Also known as app.model.AlarmItem.
 */
public class AlarmItem {

    private final String name;
    private final String time;
    private boolean enabled;
    private final boolean adhan;

    public AlarmItem(String name, String time, boolean enabled, boolean adhan) {
        this.name = name;
        this.time = time;
        this.enabled = enabled;
        this.adhan = adhan;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAdhan() {
        return adhan;
    }
}
