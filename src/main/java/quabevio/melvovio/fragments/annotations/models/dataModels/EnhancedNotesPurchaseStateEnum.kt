/*
 * Lists purchase and trial states and turns some of them into analytics strings.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

enum class EnhancedNotesPurchaseStateEnum {
    PURCHASED,
    TRIAL_COMPLETED_AND_NOT_PURCHASED,
    IN_TRIAL,
    TRIAL_NOT_STARTED_AND_NOT_PURCHASED,
    SERVER_FEED_ERROR,
    SERVER_FEED_LOADING;

    companion object {
        /**
         * PURCHASED, SERVER_FEED_ERROR and SERVER_FEED_LOADING all reach the else branch and
         * report "unknown".
         */
        fun getAnalyticsTrialStatusFromEnum(enum: EnhancedNotesPurchaseStateEnum): String {
            return when(enum) {
                TRIAL_NOT_STARTED_AND_NOT_PURCHASED -> "can_start_trial"
                IN_TRIAL -> "in_trial"
                TRIAL_COMPLETED_AND_NOT_PURCHASED -> "trial_completed"
                else -> "unknown"
            }
        }
    }
}
