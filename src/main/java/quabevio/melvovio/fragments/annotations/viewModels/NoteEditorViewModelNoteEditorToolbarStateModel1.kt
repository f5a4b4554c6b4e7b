/*
 * Function object that takes one NoteEditHeaderEnum; each call to invoke passes that level
 * unchanged to setCurrentHeaderLevel on the held NoteEditorViewModel and returns nothing.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import quabevio.melvovio.fragments.annotations.models.dataModels.NoteEditHeaderEnum

internal /* synthetic */ class NoteEditorViewModelNoteEditorToolbarStateModel1(private val receiver: NoteEditorViewModel) : (NoteEditHeaderEnum) -> Unit {
    override /* synthetic */ operator fun invoke(level: NoteEditHeaderEnum) {
        this.receiver.setCurrentHeaderLevel(level)
    }
}
