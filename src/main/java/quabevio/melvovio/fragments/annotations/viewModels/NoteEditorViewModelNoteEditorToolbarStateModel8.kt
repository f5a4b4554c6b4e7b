/*
 * Function object with no arguments; each call to invoke runs clearListStyle on the held
 * NoteEditorViewModel.
 */
package quabevio.melvovio.fragments.annotations.viewModels

internal /* synthetic */ class NoteEditorViewModelNoteEditorToolbarStateModel8(private val receiver: NoteEditorViewModel) : () -> Unit {
    override /* synthetic */ operator fun invoke() {
        this.receiver.clearListStyle()
    }
}
