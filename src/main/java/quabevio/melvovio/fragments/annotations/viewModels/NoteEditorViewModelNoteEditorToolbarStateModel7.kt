/*
 * Function object with no arguments; each call to invoke runs toggleSubScript on the held
 * NoteEditorViewModel.
 */
package quabevio.melvovio.fragments.annotations.viewModels

internal /* synthetic */ class NoteEditorViewModelNoteEditorToolbarStateModel7(private val receiver: NoteEditorViewModel) : () -> Unit {
    override /* synthetic */ operator fun invoke() {
        this.receiver.toggleSubScript()
    }
}
