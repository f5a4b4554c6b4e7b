/*
 * The current icon's image string, the icons grouped as a list of lists, and a callback run when
 * an icon is chosen.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import quabevio.melvovio.fragments.annotations.models.dataModels.NoteIcon

data class AnnotationChangeNoteIconStateModel(
    val currentCorePngImageString: String,
    val icons: List<List<NoteIcon>>,
    val onIconSelected: (icon: NoteIcon) -> Unit
)
