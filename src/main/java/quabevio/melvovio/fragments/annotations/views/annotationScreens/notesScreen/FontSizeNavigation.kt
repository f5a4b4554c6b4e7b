/*
 * Navigates the annotation nav controller to the note-editor font-size screen route when invoked;
 * it passes no arguments and keeps only the controller.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes

internal class FontSizeNavigation(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(AnnotationScreenRoutes.AnnotationChangeNoteEditorFontSizeScreen.route)
    }
}
