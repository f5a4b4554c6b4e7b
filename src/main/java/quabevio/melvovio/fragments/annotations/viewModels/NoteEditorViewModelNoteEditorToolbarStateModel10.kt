/*
 * Function object with no arguments; each call to invoke runs createOrderedList on the
 * NoteEditorViewModel it holds.
 */
package quabevio.melvovio.fragments.annotations.viewModels

internal /* synthetic */ class NoteEditorViewModelNoteEditorToolbarStateModel10(private val receiver: NoteEditorViewModel) : () -> Unit {
    override /* synthetic */ operator fun invoke() {
        this.receiver.createOrderedList()
    }
}
