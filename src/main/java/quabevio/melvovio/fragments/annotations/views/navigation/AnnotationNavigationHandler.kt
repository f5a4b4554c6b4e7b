package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavHostController

/**
 * Navigations the highlight-creation grid starts once its state model calls back.
 */
object AnnotationNavigationHandler {
    // A new note (id -1, type 1) in the note editor.
    fun navigateToNoteEdit(navController: NavHostController) {
        navController.navigate(AnnotationScreenRoutes.AnnotationEditScreen.withArgs(-1L, 1))
    }

    // The highlighter styles, where the text styles of highlights are chosen and made.
    fun navigateToTextStyle(navController: NavHostController) {
        navController.navigate(AnnotationScreenRoutes.HighlightColorSelectionScreen.route)
    }
}
