package com.telriro.premiumhelper

import com.android.billingclient.api.SkuDetails

/**
 * A product the app sells: its SKU and type, and the store's details once loaded. A debug offer
 * is bought without the store.
 */
data class Offer(
    val sku: String,
    val skuType: String,
    val skuDetails: SkuDetails?,
    private val debug: Boolean = false
) {
    fun isDebugOffer(): Boolean = debug
}
