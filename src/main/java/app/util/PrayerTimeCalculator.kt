package app.util

import r.a_2
import r.f_2
import s.d_2
import dates.DateParts as e_2
import java.util.GregorianCalendar
import java.util.Locale

class PrayerTimeCalculator {

    /**
     * The name is lowercased with the default locale before matching. Null and unlisted names fall
     * through to f_2.m(), the same result as "australia".
     */
    fun getCalculationMethod(country: String?): f_2 {
        return when (country?.lowercase(Locale.getDefault())) {
            "saudi arabia" -> {
                f_2.r()
            }

            "egypt" -> {
                f_2.d()
            }

            "pakistan" -> {
                f_2.g()
            }

            "afghanistan" -> {
                f_2.i()
            }

            "iran" -> {
                f_2.h()
            }

            "united states", "usa", "us", "canada", "jersey" -> {
                f_2.p()
            }

            "france" -> {
                f_2.l()
            }

            "malaysia" -> {
                f_2.b()
            }

            "indonesia" -> {
                f_2.e()
            }

            "sudan" -> {
                f_2.a()
            }

            "uae", "united arab emirates" -> {
                f_2.q()
            }

            "brunei" -> {
                f_2.d()
            }

            "singapore" -> {
                f_2.c()
            }

            "turkey" -> {
                f_2.o()
            }

            "russia" -> {
                f_2.k()
            }

            "iraq" -> {
                f_2.d()
            }

            "kuwait" -> {
                f_2.h()
            }

            "libya" -> {
                f_2.d()
            }

            "morocco" -> {
                f_2.n()
            }

            "bangladesh" -> {
                f_2.h()
            }

            "india" -> {
                f_2.j()
            }

            "australia" -> {
                f_2.m()
            }

            "jordan" -> {
                f_2.r()
            }

            "lebanon" -> {
                f_2.d()
            }

            "yemen" -> {
                f_2.r()
            }

            "oman" -> {
                f_2.f()
            }

            "bahrain" -> {
                f_2.f()
            }

            "qatar" -> {
                f_2.f()
            }

            "syria" -> {
                f_2.d()
            }

            else -> {
                f_2.m()
            }
        }
    }

    /**
     * method is looked up as a country name through getCalculationMethod.
     */
    fun calculateToday(
        latitude: Double,
        longitude: Double,
        method: String,
        timezone: Double,
    ): prayer.PrayerTimes {
        // Today is taken from a new GregorianCalendar in the device's default time zone. timezone
        // is passed separately to d_2.
        val date = e_2(GregorianCalendar())
        return a_2(d_2(latitude, longitude, timezone, 0), getCalculationMethod(method)).b(date)
    }

    fun calculateForDate(
        date: e_2,
        latitude: Double,
        longitude: Double,
        method: String,
        timezone: Double,
    ): prayer.PrayerTimes {
        // Same as calculateToday but with a caller-supplied date. A new a_2 is built on every
        // call.
        return a_2(d_2(latitude, longitude, timezone, 0), getCalculationMethod(method)).b(date)
    }
}
