/*
 * Reverse-geocodes one coordinate pair with the blocking getFromLocation on the thread that runs
 * it. It reports the first address, or onError for a null or empty list or a thrown Exception, to
 * an optional callback; GeoManager runs it on a HandlerThread below API 33.
 */
package app.util

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.util.Log
import java.util.Locale

class ReverseGeocodeTask(
    context: Context,
    private val latitude: Double,
    private val longitude: Double
) : Runnable {
    private val geocoder: Geocoder = Geocoder(context, Locale.getDefault())
    private var callback: AddressCallback? = null
    /**
     * Set this before posting the task. With a null callback, results reach only the log.
     */
    fun setCallback(callback: AddressCallback?) {
        this.callback = callback
    }

    override fun run() {
        try {
            val result: List<Address>? = geocoder.getFromLocation(latitude, longitude, 1)
            if (!result.isNullOrEmpty()) {
                val address: Address = result[0]
                Log.v("GeoManager", "onAddressFound")

                callback?.onAddressFound(address)
            } else {
                Log.v("GeoManager", "onError. Address is empty")
                callback?.onError()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Log.v("GeoManager", "onError")
            callback?.onError()
        }
    }
}
