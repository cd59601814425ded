/*
 * Shows a rate-the-app alert whose rate button marks the app as rated in the helper's preferences
 * and opens its store page, falling back to the web page.
 */
package com.telriro.premiumhelper.ui.rate

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.applika.qibla.direction.R
import com.telriro.premiumhelper.PremiumHelper

/**
 * Asks the user to rate the app; "Rate" opens the app's store page and is remembered.
 */
class RateDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.ph_rate_title)
            .setMessage(R.string.ph_rate_message)
            .setPositiveButton(R.string.ph_rate_now) { _, _ -> rate() }
            .setNegativeButton(R.string.ph_rate_later, null)
            .create()

    private fun rate() {
        val context = requireContext()
        // Stored before the store is opened, so the app counts as rated even when no page opens.
        PremiumHelper.getInstance().preferences.put(RATED, true)
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        try {
            startActivity(market)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName))
            )
        }
    }

    companion object {
        const val RATED = "is_app_rated"
    }
}
