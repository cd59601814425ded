package app.util

import android.location.Address

/**
 * Receives the outcome of a [GeoManager] lookup: the first address found, or an error.
 */
interface AddressCallback {
    fun onAddressFound(address: Address)

    fun onError()
}
