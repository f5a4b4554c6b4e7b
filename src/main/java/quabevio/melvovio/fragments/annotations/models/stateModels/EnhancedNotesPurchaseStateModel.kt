/*
 * Bundles a purchase state enum, price text, an optional feature description, a started flag and a
 * launch source with click callbacks for purchase and trial.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import quabevio.melvovio.fragments.annotations.models.dataModels.EnhancedNotesPurchaseStateEnum
import quabevio.melvovio.fragments.annotations.viewModels.EnhancedNotesPurchaseViewModel
import quabevio.melvovio.fragments.subscriptions.repo.FeedFeatureContentDescription

/**
 * feedFeatureContentDescription is nullable, so every consumer must handle its absence.
 */
data class EnhancedNotesPurchaseStateModel(
    val purchaseStateEnum: EnhancedNotesPurchaseStateEnum,
    val price: String,
    val feedFeatureContentDescription: FeedFeatureContentDescription?,
    val purchaseOrTrialStarted: Boolean,
    val launchSource: EnhancedNotesPurchaseViewModel.Companion.LaunchSource,
    val onPurchaseClicked: () -> Unit,
    val onTrialClicked: () -> Unit
)
