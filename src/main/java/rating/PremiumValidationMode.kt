package rating

/**
 * The review flow's result types: which review UI was shown, and the callback told when it ends.
 */
object PremiumValidationMode {
    enum class ReviewUi { NONE, DIALOG, IN_APP_REVIEW }

    interface ReviewCallback {
        fun onReviewFinished(reviewUiShown: ReviewUi, isRateDialogCancelled: Boolean)
    }
}
