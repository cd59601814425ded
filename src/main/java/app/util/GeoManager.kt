/*
 * Turns coordinates into an address and publishes it through addressLiveData. Requests that arrive
 * within thirty seconds of the last successful lookup are skipped. geocodeName does a one-shot
 * name lookup whose result goes only to the caller's callback. Both paths branch on API level:
 * from 33 the Geocoder listener overloads deliver results asynchronously, and below that a
 * Runnable task runs the blocking call on a short-lived HandlerThread. lastUpdateMillis and
 * addressLiveData are the only shared state, and only the callback built in updateLocation writes
 * them.
 */
package app.util

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import androidx.lifecycle.MutableLiveData
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Resolves addresses with [Geocoder] and keeps the last resolved one.
 */
object GeoManager {

    /**
     * Time of the last successful reverse lookup. Zero means there has been none yet, so the first
     * call to updateLocation always passes the throttle check.
     */
    private var lastUpdateMillis: Long = 0

    // 30 seconds
    private val updateIntervalMillis: Long = TimeUnit.SECONDS.toMillis(30)

    /**
     * JvmStatic exposes this as a static getter for Java callers. Observers receive each address
     * found by updateLocation.
     */
    @JvmStatic
    val addressLiveData: MutableLiveData<Address?> =
        MutableLiveData<Address?>()

    private fun reverseGeocode(
        context: Context,
        callback: AddressCallback,
        latitude: Double,
        longitude: Double
    ) {

        // From API 33 the listener overload is used. Older versions use the blocking
        // getFromLocation, which is moved off the caller's thread onto a new HandlerThread that
        // quits once the task has run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val geocoder = Geocoder(context, Locale.getDefault())
            val listener =
                GeocodeListenerAdapter(callback)

            geocoder.getFromLocation(
                latitude,
                longitude,
                1,
                listener
            )
        } else {
            val thread = HandlerThread("getAddress")
            thread.start()
            val handler = Handler(thread.looper)

            val task = ReverseGeocodeTask(context, latitude, longitude)
            // The callback is set before posting because run reads it on the worker thread.
            task.setCallback(callback)
            handler.post(task)
            thread.quitSafely()
        }
    }

    @Suppress("unused")
    @JvmStatic
    fun geocodeName(context: Context, locationName: String, callback: AddressCallback?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val geocoder = Geocoder(context, Locale.getDefault())

            geocoder.getFromLocationName(locationName, 1,
                object : Geocoder.GeocodeListener {
                    @Suppress("RedundantNullableReturnType")
                    override fun onError(errorMessage: String?) {
                        super.onError(errorMessage)
                        Log.v("GeoManager", "onError errorMessage=$errorMessage")
                        callback?.onError()
                    }

                    override fun onGeocode(result: MutableList<Address>) {
                        if (result.isNotEmpty()) {
                            Log.v("GeoManager", "onAddressFound")

                            callback?.onAddressFound(result[0])
                        } else {
                            Log.v("GeoManager", "onError. Address is empty")
                            callback?.onError()
                        }
                    }
                })
        } else {
            val thread = HandlerThread("getAddress")
            thread.start()
            val handler = Handler(thread.looper)

            val task = ForwardGeocodeTask(context, locationName)
            task.setCallback(callback)
            handler.post(task)
            thread.quitSafely()
        }
    }

    @JvmStatic
    fun updateLocation(context: Context, latitude: Double, longitude: Double) {
        val currentTime = System.currentTimeMillis()
        // Example: with the last success at 100,000 ms and now at 120,000 ms, the test is 130,000
        // < 120,000, which is false, so nothing is fetched unless no address is stored yet, and
        // the log reports 10,000 ms left. A failure never updates lastUpdateMillis, so the next
        // call tries again.
        if (lastUpdateMillis + updateIntervalMillis < currentTime || addressLiveData.value == null) {
            reverseGeocode(
                context,
                object : AddressCallback {
                    @Suppress("RedundantNullableReturnType")
                    override fun onError() {
                        Log.v("GeoManager", "onError")
                    }

                    override fun onAddressFound(address: Address) {
                        Log.v("GeoManager", "Address Updated")
                        // postValue is used rather than setValue because this callback may run off
                        // the main thread, for instance on the HandlerThread below API 33.
                        addressLiveData.postValue(address)
                        lastUpdateMillis = System.currentTimeMillis()
                    }
                },
                latitude, longitude
            )
        } else {
            Log.v("GeoManager", "next geo update capping=" + (lastUpdateMillis + updateIntervalMillis - currentTime))
        }
    }
}
