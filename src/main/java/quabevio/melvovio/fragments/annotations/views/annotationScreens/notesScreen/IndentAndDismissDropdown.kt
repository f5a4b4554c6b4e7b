/*
 * Turns the toolbar model's indent action into a plain callback that then calls the given dismiss
 * callback, so the menu closes after indenting.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorToolbarStateModel

class IndentAndDismissDropdown(
    private val toolbarStateModel: NoteEditorToolbarStateModel,
    private val onDismissDropdown: () -> Unit
) : () -> Unit {
    override fun invoke() {
        toolbarStateModel.indent.invoke()
        onDismissDropdown.invoke()
    }
}
