// Stand-in for the Play in-app review service: nothing is shown; the flow finishes at once as an
// in-app review.
package com.telriro.services

import android.app.Activity
import rating.PremiumValidationMode

class InAppReview {
    fun launchReviewFlow(activity: Activity, onFinished: (PremiumValidationMode.ReviewUi) -> Unit) {
        onFinished(PremiumValidationMode.ReviewUi.IN_APP_REVIEW)
    }
}
