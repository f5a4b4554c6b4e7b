/*
 * Suspending extension on CoroutineScope; its only step passes true to
 * AnnotationPreferences.setPurchaseEnhancedNotesPopupShown and does not use the scope receiver.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import quabevio.melvovio.fragments.annotations.repo.AnnotationPreferences
import kotlinx.coroutines.CoroutineScope

internal /* synthetic */ suspend fun CoroutineScope.NoteEditorViewModelNoteEditorPurchaseStateModel11() {
    AnnotationPreferences.setPurchaseEnhancedNotesPopupShown(true)
}
