/*
 * Function object with no arguments; each call to invoke runs toggleSuperScript on the
 * NoteEditorViewModel it holds.
 */
package quabevio.melvovio.fragments.annotations.viewModels

internal /* synthetic */ class NoteEditorViewModelNoteEditorToolbarStateModel6(private val receiver: NoteEditorViewModel) : () -> Unit {
    override /* synthetic */ operator fun invoke() {
        this.receiver.toggleSuperScript()
    }
}
