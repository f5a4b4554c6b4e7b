/*
 * Font size choices, the current size, and a callback run when a size is picked.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

data class AnnotationChangeNoteEditorFontSizeStateModel(
    val fontSizes: List<Int>,
    val currentFontSize: Int,
    val onFontSizeSelected: (fontSize: Int) -> Unit
)
