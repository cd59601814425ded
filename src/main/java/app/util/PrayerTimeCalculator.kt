/*
 * Chooses a prayer-time calculation method from a country name and computes one day's prayer times
 * for a position. Both calculate methods build a Location from the coordinates and timezone
 * offset, resolve the Method through getCalculationMethod, and hand both to a fresh
 * TimesCalculator. They differ only in where the date comes from. The class holds no state, so
 * calls are independent.
 */
package app.util

import dates.DateParts
import prayer.Location
import prayer.Method
import prayer.PrayerTimes
import prayer.TimesCalculator
import java.util.GregorianCalendar
import java.util.Locale

class PrayerTimeCalculator {

    /**
     * The name is lowercased with the default locale before matching. Null and unlisted names fall
     * through to Method.muslimWorldLeague(), the same result as "australia".
     */
    fun getCalculationMethod(country: String?): Method {
        // Matching is exact after lowercasing, so "USA" becomes "usa" and selects northAmerica(),
        // while a name with extra spaces or another spelling such as "U.S.A." falls to the else
        // branch. Several countries share one method; for example, iran, kuwait and bangladesh all
        // return kuwait().
        return when (country?.lowercase(Locale.getDefault())) {
            "saudi arabia" -> {
                Method.ummAlQura()
            }

            "egypt" -> {
                Method.egyptian()
            }

            "pakistan" -> {
                Method.pakistan()
            }

            "afghanistan" -> {
                Method.afghanistan()
            }

            "iran" -> {
                Method.kuwait()
            }

            "united states", "usa", "us", "canada", "jersey" -> {
                Method.northAmerica()
            }

            "france" -> {
                Method.france()
            }

            "malaysia" -> {
                Method.malaysia()
            }

            "indonesia" -> {
                Method.indonesia()
            }

            "sudan" -> {
                Method.sudan()
            }

            "uae", "united arab emirates" -> {
                Method.dubai()
            }

            "brunei" -> {
                Method.egyptian()
            }

            "singapore" -> {
                Method.singapore()
            }

            "turkey" -> {
                Method.turkey()
            }

            "russia" -> {
                Method.russia()
            }

            "iraq" -> {
                Method.egyptian()
            }

            "kuwait" -> {
                Method.kuwait()
            }

            "libya" -> {
                Method.egyptian()
            }

            "morocco" -> {
                Method.morocco()
            }

            "bangladesh" -> {
                Method.kuwait()
            }

            "india" -> {
                Method.india()
            }

            "australia" -> {
                Method.muslimWorldLeague()
            }

            "jordan" -> {
                Method.ummAlQura()
            }

            "lebanon" -> {
                Method.egyptian()
            }

            "yemen" -> {
                Method.ummAlQura()
            }

            "oman" -> {
                Method.qatar()
            }

            "bahrain" -> {
                Method.qatar()
            }

            "qatar" -> {
                Method.qatar()
            }

            "syria" -> {
                Method.egyptian()
            }

            else -> {
                Method.muslimWorldLeague()
            }
        }
    }

    /**
     * country is looked up through getCalculationMethod.
     */
    fun calculateToday(
        latitude: Double,
        longitude: Double,
        country: String,
        timezone: Double,
    ): PrayerTimes {
        // Today is taken from a new GregorianCalendar in the device's default time zone. timezone
        // is passed separately to Location.
        val date = DateParts(GregorianCalendar())
        // The day comes from the device time zone while timezone only goes into Location, so the
        // two can disagree. Near midnight, the device's current day may not be the current day at
        // the given coordinates.
        return TimesCalculator(Location(latitude, longitude, timezone, 0), getCalculationMethod(country))
            .getPrayerTimes(date)
    }

    /**
     * Handles a location whose day differs from the device's, and days other than today. date is
     * passed unchanged to getPrayerTimes.
     */
    fun calculateForDate(
        date: DateParts,
        latitude: Double,
        longitude: Double,
        country: String,
        timezone: Double,
    ): PrayerTimes {
        // Same as calculateToday but with a caller-supplied date. A new TimesCalculator is built on
        // every call.
        return TimesCalculator(Location(latitude, longitude, timezone, 0), getCalculationMethod(country))
            .getPrayerTimes(date)
    }
}
