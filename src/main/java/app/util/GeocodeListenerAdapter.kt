/*
 * Bridges the API 33 Geocoder.GeocodeListener to an optional AddressCallback. It passes on the
 * first result of a non-empty list and turns an empty list or a Geocoder error into onError;
 * GeoManager uses it for reverse lookups.
 */
package app.util

import android.location.Address
import android.location.Geocoder
import android.util.Log

class GeocodeListenerAdapter(private val callback: AddressCallback?) :
    Geocoder.GeocodeListener {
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
}
