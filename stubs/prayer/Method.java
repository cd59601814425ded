// Stand-in for the prayer-times library's calculation method (prayer.Method), which is not
// served. Each factory gives the method of the countries that call it; the angles are handed on
// to com.batoulapps.adhan (CalculationParameters).
package prayer;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;

public class Method {
    private final CalculationMethod method;
    private final double fajrAngle;
    private final double ishaAngle;

    private Method(CalculationMethod method) {
        this(method, 0, 0);
    }

    private Method(CalculationMethod method, double fajrAngle, double ishaAngle) {
        this.method = method;
        this.fajrAngle = fajrAngle;
        this.ishaAngle = ishaAngle;
    }

    /** A fresh set each time: adhan's parameters are mutable. */
    CalculationParameters parameters() {
        return method != null ? method.getParameters() : new CalculationParameters(fajrAngle, ishaAngle);
    }

    /** Umm al-Qura. */
    public static Method ummAlQura() {
        return new Method(CalculationMethod.UMM_AL_QURA);
    }

    /** Egyptian General Authority. */
    public static Method egyptian() {
        return new Method(CalculationMethod.EGYPTIAN);
    }

    /** Egyptian General Authority. */
    public static Method sudan() {
        return new Method(CalculationMethod.EGYPTIAN);
    }

    /** University of Islamic Sciences, Karachi. */
    public static Method pakistan() {
        return new Method(CalculationMethod.KARACHI);
    }

    /** University of Islamic Sciences, Karachi. */
    public static Method afghanistan() {
        return new Method(CalculationMethod.KARACHI);
    }

    /** University of Islamic Sciences, Karachi. */
    public static Method india() {
        return new Method(CalculationMethod.KARACHI);
    }

    /** Islamic Society of North America. */
    public static Method northAmerica() {
        return new Method(CalculationMethod.NORTH_AMERICA);
    }

    /** Dubai. */
    public static Method dubai() {
        return new Method(CalculationMethod.DUBAI);
    }

    /** Singapore. */
    public static Method singapore() {
        return new Method(CalculationMethod.SINGAPORE);
    }

    /** Qatar. */
    public static Method qatar() {
        return new Method(CalculationMethod.QATAR);
    }

    /** Muslim World League (the default). */
    public static Method muslimWorldLeague() {
        return new Method(CalculationMethod.MUSLIM_WORLD_LEAGUE);
    }

    /** Kuwait. */
    public static Method kuwait() {
        return new Method(CalculationMethod.KUWAIT);
    }

    /** Fajr and isha at 12 degrees. */
    public static Method france() {
        return new Method(null, 12, 12);
    }

    /** Fajr 18, isha 17 degrees. */
    public static Method turkey() {
        return new Method(null, 18, 17);
    }

    /** Fajr 16, isha 15 degrees. */
    public static Method russia() {
        return new Method(null, 16, 15);
    }

    /** Fajr 19, isha 17 degrees. */
    public static Method morocco() {
        return new Method(null, 19, 17);
    }

    /** Fajr 20, isha 18 degrees. */
    public static Method malaysia() {
        return new Method(null, 20, 18);
    }

    /** Fajr 20, isha 18 degrees. */
    public static Method indonesia() {
        return new Method(null, 20, 18);
    }
}
