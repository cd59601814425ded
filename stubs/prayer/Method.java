// Stand-in for the prayer-times library's calculation method (r.f_2), which is not served. Each
// factory gives the method of the countries that call it; the angles are handed on to
// com.batoulapps.adhan (CalculationParameters).
package r;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;

public class f_2 {
    private final CalculationMethod method;
    private final double fajrAngle;
    private final double ishaAngle;

    private f_2(CalculationMethod method) {
        this(method, 0, 0);
    }

    private f_2(CalculationMethod method, double fajrAngle, double ishaAngle) {
        this.method = method;
        this.fajrAngle = fajrAngle;
        this.ishaAngle = ishaAngle;
    }

    /** A fresh set each time: adhan's parameters are mutable. */
    CalculationParameters parameters() {
        return method != null ? method.getParameters() : new CalculationParameters(fajrAngle, ishaAngle);
    }

    /** Umm al-Qura. */
    public static f_2 r() {
        return new f_2(CalculationMethod.UMM_AL_QURA);
    }

    /** Egyptian General Authority. */
    public static f_2 d() {
        return new f_2(CalculationMethod.EGYPTIAN);
    }

    /** Egyptian General Authority. */
    public static f_2 a() {
        return new f_2(CalculationMethod.EGYPTIAN);
    }

    /** University of Islamic Sciences, Karachi. */
    public static f_2 g() {
        return new f_2(CalculationMethod.KARACHI);
    }

    /** University of Islamic Sciences, Karachi. */
    public static f_2 i() {
        return new f_2(CalculationMethod.KARACHI);
    }

    /** University of Islamic Sciences, Karachi. */
    public static f_2 j() {
        return new f_2(CalculationMethod.KARACHI);
    }

    /** Islamic Society of North America. */
    public static f_2 p() {
        return new f_2(CalculationMethod.NORTH_AMERICA);
    }

    /** Dubai. */
    public static f_2 q() {
        return new f_2(CalculationMethod.DUBAI);
    }

    /** Singapore. */
    public static f_2 c() {
        return new f_2(CalculationMethod.SINGAPORE);
    }

    /** Qatar. */
    public static f_2 f() {
        return new f_2(CalculationMethod.QATAR);
    }

    /** Muslim World League (the default). */
    public static f_2 m() {
        return new f_2(CalculationMethod.MUSLIM_WORLD_LEAGUE);
    }

    /** Kuwait. */
    public static f_2 h() {
        return new f_2(CalculationMethod.KUWAIT);
    }

    /** Fajr and isha at 12 degrees. */
    public static f_2 l() {
        return new f_2(null, 12, 12);
    }

    /** Fajr 18, isha 17 degrees. */
    public static f_2 o() {
        return new f_2(null, 18, 17);
    }

    /** Fajr 16, isha 15 degrees. */
    public static f_2 k() {
        return new f_2(null, 16, 15);
    }

    /** Fajr 19, isha 17 degrees. */
    public static f_2 n() {
        return new f_2(null, 19, 17);
    }

    /** Fajr 20, isha 18 degrees. */
    public static f_2 b() {
        return new f_2(null, 20, 18);
    }

    /** Fajr 20, isha 18 degrees. */
    public static f_2 e() {
        return new f_2(null, 20, 18);
    }
}
