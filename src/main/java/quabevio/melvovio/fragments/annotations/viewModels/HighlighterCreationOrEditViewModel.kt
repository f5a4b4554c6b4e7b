/*
 * Backs a screen for creating or editing a highlighter. It loads a stored highlighter by id, fills
 * one state flow from its columns or from defaults, and exposes that state together with the
 * callbacks the UI calls. Every callback goes through updateStateModel, which merges only its
 * non-null arguments into a copy of the current state. The color is held twice: as a Compose color
 * in the state and as currentOtColor, so that a change of intensity can rebuild the shown color.
 * onSave reads the latest state and passes it to the repository together with the loaded
 * highlighter.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel

import quabevio.melvovio.fragments.annotations.models.stateModels.HighlighterCreationOrEditStateModel
import quabevio.melvovio.fragments.annotations.repo.HighlighterRepo
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import unnamed.HighlightColor

class HighlighterCreationOrEditViewModel(val highlighterId: Long) : ViewModel() {
    /**
     * Null when the id matches no stored highlighter. Every initial value below then falls back to
     * a default, and onSave passes null to the repository.
     */
    val highlighter = HighlighterRepo.getHighlighterFromId(highlighterId)

    private val startingIntensity = 10L
    private val startingThickness = 1L
    /**
     * Mutable so that changeColor can replace it. changeIntensity reads it to rebuild the Compose
     * color, so it has to stay in step with the state's currentColor.
     */
    var currentOtColor = highlighter?.color ?: HighlightColor(255,255,0)


    private val _highlighterStateModel = MutableStateFlow(
        HighlighterCreationOrEditStateModel(
            highlighterName = highlighter?.getStringAtColumnNamed("name")?.value ?: "",
            currentBrushType = (highlighter?.getInt64AtColumnNamed("highlight_type")?.toInt() ?: 1),
            currentIntensity = highlighter?.getInt64AtColumnNamed("intensity") ?: startingIntensity,
            currentThickness = highlighter?.getInt64AtColumnNamed("pen_thickness") ?: startingThickness,
            currentColor = HighlighterRepo.getComposeColorFromOtColorAndIntensity(currentOtColor, highlighter?.getInt64AtColumnNamed("intensity") ?: startingIntensity),
            updateHighlighterName = { newName ->
                val highlighterNameMax = 255
                if (newName.length < highlighterNameMax) {
                    // Reached only for names shorter than 255 characters. Longer input is dropped,
                    // and the field keeps its previous text.
                    updateStateModel(name = newName)
                }
            },
            changeBrushType = { newType ->
                updateStateModel(brushType = newType)
            },
            changeIntensity = { newIntensity ->
                val composeColor = HighlighterRepo.getComposeColorFromOtColorAndIntensity(currentOtColor, newIntensity)
                updateStateModel(intensity = newIntensity, color = composeColor)
            },
            changeThickness = { newThickness ->
                updateStateModel(thickness = newThickness)
            },
            changeColor = { newColor ->
                currentOtColor = HighlighterRepo.getOtColorFromComposeColor(newColor)
                updateStateModel(color = newColor)
            },
            onSave = ::onSave
        )
    )

    val highlighterStateModel = _highlighterStateModel.asStateFlow()


    /**
     * Each field is read from the state's current value at the time of the call. If the state
     * holds no color, a fixed gray is passed instead.
     */
    private fun onSave() {
        val highlighterName = _highlighterStateModel.value.highlighterName
        val currentBrushType = _highlighterStateModel.value.currentBrushType
        val currentIntensity = _highlighterStateModel.value.currentIntensity
        val currentThickness = _highlighterStateModel.value.currentThickness
        val currentColor = _highlighterStateModel.value.currentColor

        HighlighterRepo.createOrUpdateHighlighterWithValues(
            highlighter,
            name = highlighterName,
            brushType = currentBrushType,
            intensity = currentIntensity,
            thickness = currentThickness,
            color = currentColor ?: MelvoVioCustomColors.OT_GRAY_19
        )
    }

    /**
     * A null argument keeps the existing field, so a caller can change one field and leave the
     * others alone. As a result, no field can be reset to null through this method.
     */
    private fun updateStateModel(
        name: String? = null,
        brushType: Int? = null,
        intensity: Long? = null,
        thickness: Long? = null,
        color: Color? = null
    ) {
        // update retries the copy if another write changed the value in between, so callbacks that
        // run close together do not overwrite each other.
        _highlighterStateModel.update { currentState ->
            currentState.copy(
                highlighterName = name ?: currentState.highlighterName,
                currentBrushType = brushType ?: currentState.currentBrushType,
                currentIntensity = intensity ?: currentState.currentIntensity,
                currentThickness = thickness ?: currentState.currentThickness,
                currentColor = color ?: currentState.currentColor,
            )
        }
    }
}
