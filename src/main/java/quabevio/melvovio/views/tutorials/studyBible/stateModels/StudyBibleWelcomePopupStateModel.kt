/*
 * Carries what the welcome popup needs: an optional study bible, a flow of shown-tutorial sets,
 * and a shown callback.
 */
package quabevio.melvovio.views.tutorials.studyBible.stateModels

import quabevio.melvovio.fragments.library.models.StudyBible
import kotlinx.coroutines.flow.Flow

data class StudyBibleWelcomePopupStateModel(
    val studyBible: StudyBible?,
    val tutorialsShown: Flow<Set<Long>>,
    val onWelcomePopupShown: () -> Unit
)
