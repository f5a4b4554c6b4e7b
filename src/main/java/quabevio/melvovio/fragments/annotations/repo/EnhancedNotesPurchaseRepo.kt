/*
 * Answers purchase and trial questions about enhanced notes by querying the PaidFeatureManager
 * singleton, and starts the trial. startNotesTrial posts "PaidFeaturesUpdated", the name
 * EnhancedNotesCoreNotificationListener reacts to.
 */
package quabevio.melvovio.fragments.annotations.repo

import quabevio.melvovio.fragments.annotations.models.dataModels.EnhancedNotesPurchaseStateEnum
import quabevio.melvovio.fragments.subscriptions.repo.FeatureMarketingFeed
import quabevio.melvovio.fragments.subscriptions.repo.ServerMarketingFeed
import core.otFoundation.application.otNotificationCenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.CalendarDate
import unnamed.PaidFeatureManager

object EnhancedNotesPurchaseRepo {

    fun fetchEnhancedNotesFeatureManager() {
        PaidFeatureManager.getInstance().downloadPaidFeatures()
    }

    fun getMarketingFeatureFeed(
        callback: (FeatureMarketingFeed) -> Unit
    ) {
        // The callback is invoked on an IO thread, not the main thread, so any UI work inside it
        // must switch dispatchers.
        MainScope().launch(Dispatchers.IO) {
            callback(ServerMarketingFeed.requestFeatureFeed())
        }
    }

    fun getPurchaseStateEnum(): EnhancedNotesPurchaseStateEnum {
        val trialActive = PaidFeatureManager.getInstance().isInTrial
        val trialMissing = PaidFeatureManager.getInstance().isTrialMissing

        // The checks run in order, so a paid feature reports PURCHASED even during a trial. With
        // no active trial, a trial that is not missing counts as completed.
        return when {
            // 80692 is the paid feature id of enhanced notes
            PaidFeatureManager.getInstance().isFeaturePaid(
                80692
            ) -> EnhancedNotesPurchaseStateEnum.PURCHASED
            trialActive -> EnhancedNotesPurchaseStateEnum.IN_TRIAL
            !trialMissing -> EnhancedNotesPurchaseStateEnum.TRIAL_COMPLETED_AND_NOT_PURCHASED
            else -> EnhancedNotesPurchaseStateEnum.TRIAL_NOT_STARTED_AND_NOT_PURCHASED
        }
    }

    fun getTrialEndDate(): CalendarDate? {
        return PaidFeatureManager.getInstance().activeTrial
    }

    /**
     * True when the feature is paid or its trial is running.
     */
    fun hasEnhancedNotesFeature(): Boolean =
        PaidFeatureManager.getInstance().isFeaturePaid(
            80692
        ) || PaidFeatureManager.getInstance().isInTrial

    fun startNotesTrial() {
        with(PaidFeatureManager.getInstance()) {
            // Holding lock keeps the check, the write and the save from interleaving with other
            // code that synchronizes on the same lock. The trial is recorded with the current
            // date, saved and announced only when isTrialMissing is true.
            synchronized(lock) {
                if (isTrialMissing) {
                    trials.put(80692L, CalendarDate.now())
                    saveTrials()
                    otNotificationCenter.Instance()
                        .PostNotification(this, "PaidFeaturesUpdated")
                }
            }
        }
    }

}
