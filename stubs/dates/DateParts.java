// Stand-in for the prayer-times library's date (dates.DateParts), which is not
// served: a calendar day as day, month (1-12) and year.
package dates;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateParts {
    private final int day;
    private final int month;
    private final int year;

    public DateParts(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public DateParts(GregorianCalendar calendar) {
        this(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
