/*
 * A review callback that finishes the activity when the in-app review UI was shown. Otherwise, it
 * finishes only if the ad manager says to. The cancelled flag is never read.
 */
package com.telriro.premiumhelper

import android.app.Activity
import rating.PremiumValidationMode

class ReviewFlowFinisher(
    private val activity: Activity,
    private val helper: PremiumHelper,
): PremiumValidationMode.ReviewCallback {
    override fun onReviewFinished(
        reviewUiShown: PremiumValidationMode.ReviewUi,
        isRateDialogCancelled: Boolean
    ) {
        if (reviewUiShown == PremiumValidationMode.ReviewUi.IN_APP_REVIEW || helper.adManager.shouldFinishActivity(activity)) {
            activity.finish()
        }
    }
}
