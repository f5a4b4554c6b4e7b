/*
 * Gathers a note editor's purchase state: a state enum, an optional trial end date, two Boolean
 * flows that can change over time, and a callback that dismisses the purchase popup.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import quabevio.melvovio.fragments.annotations.models.dataModels.EnhancedNotesPurchaseStateEnum
import kotlinx.coroutines.flow.Flow
import unnamed.CalendarDate

data class NoteEditorPurchaseStateModel(
    val hideGrayedOutToolbar: Flow<Boolean>,
    val trialEndDate: CalendarDate?,
    val purchaseStateEnum: EnhancedNotesPurchaseStateEnum,
    val alreadyShownPurchasePopup: Flow<Boolean>,
    val onDismissPurchasePopup: () -> Unit,
)
