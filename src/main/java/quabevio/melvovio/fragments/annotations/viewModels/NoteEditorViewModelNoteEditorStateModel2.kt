/*
 * Function object with no arguments; each call to invoke runs clearEditorFocus on the held
 * NoteEditorViewModel.
 */
package quabevio.melvovio.fragments.annotations.viewModels

internal /* synthetic */ class NoteEditorViewModelNoteEditorStateModel2(private val receiver: NoteEditorViewModel) : () -> Unit {
    override /* synthetic */ operator fun invoke() {
        this.receiver.clearEditorFocus()
    }
}
