/*
 * Holds the values of a highlighter being created or edited, each paired with a callback that
 * changes it, plus a save callback.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import androidx.compose.ui.graphics.Color

/**
 * currentColor may be null, but changeColor only accepts a non-null Color.
 */
data class HighlighterCreationOrEditStateModel(
    val highlighterName: String,
    val currentBrushType: Int,
    val currentIntensity: Long,
    val currentThickness: Long,
    val currentColor: Color?,
    val updateHighlighterName: (String) -> Unit,
    val changeBrushType: (Int) -> Unit,
    val changeIntensity: (Long) -> Unit,
    val changeThickness: (Long) -> Unit,
    val changeColor: (Color) -> Unit,
    val onSave: () -> Unit,
)
