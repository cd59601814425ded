package com.telriro.ads

/**
 * Why an ad was not shown: a code, a message and the domain that refused it.
 */
data class AdShowError(val code: Int, val message: String, val domain: String)
