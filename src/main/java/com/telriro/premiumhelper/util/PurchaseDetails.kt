package com.telriro.premiumhelper.util

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

/**
 * A purchase, the store's details of its SKU when they could be had, and a line that describes it.
 */
data class PurchaseDetails(
    val purchase: Purchase,
    val skuDetails: SkuDetails?,
    val purchaseInfo: String
)
