package com.telriro.premiumhelper.util

import com.android.billingclient.api.BillingResult

/**
 * The outcome of a purchase flow: the store's result and the purchases it brought (none when
 * the flow failed or was cancelled).
 */
data class PurchaseResult(
    val billingResult: BillingResult,
    val purchases: List<PurchaseDetails> = emptyList()
)
