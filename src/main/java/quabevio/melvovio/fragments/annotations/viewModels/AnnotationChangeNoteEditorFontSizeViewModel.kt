/*
 * Offers a fixed list of note editor font sizes and the current size as a StateFlow, and writes a
 * chosen size back to the stored note editor font. The selection callback is handed to the state
 * model at init, so the UI reports choices through it, and the flow changes only after a font was
 * found and saved.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationChangeNoteEditorFontSizeStateModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import unnamed.SettingsManager

class AnnotationChangeNoteEditorFontSizeViewModel: ViewModel() {

	/**
	 * Holds 8, 10, ... 52, which is 23 sizes; the stored size is not checked against this list, so
	 * a stored value such as 15 can be current without appearing in it.
	 */
	private val fontSizes = arrayListOf<Int>().apply {
		val min = 8
		val max = 52
		val increment = 2
		for (i in min..max step increment) {
			this.add(i)
		}
	}

	private var currentSize: Int = 16


	private val _fontSizeStateModel: MutableStateFlow<AnnotationChangeNoteEditorFontSizeStateModel>
	val fontSizeStateModel: StateFlow<AnnotationChangeNoteEditorFontSizeStateModel>

	init {
		// 1231 is the setting id of the note editor text font
		val textFont = SettingsManager.getInstance().readFont(1231, null)
		// With no stored font the model starts at 16.
		currentSize = textFont?.size ?: 16

		_fontSizeStateModel = MutableStateFlow(AnnotationChangeNoteEditorFontSizeStateModel(fontSizes, currentSize, ::onFontSizeSelected))
		fontSizeStateModel = _fontSizeStateModel.asStateFlow()
	}

	/**
	 * Re-reads the font instead of keeping one from init, so its other properties keep their
	 * stored values; when no font is stored the choice is dropped and the state stays as it was.
	 */
	private fun onFontSizeSelected(newFontSize: Int) {
		val textFont = SettingsManager.getInstance().readFont(1231, null)
		textFont?.let {
			textFont.size = newFontSize
			SettingsManager.getInstance().saveFont(1231, textFont)
			updateFontSizeStateModel(newFontSize)
		}
	}

	/**
	 * A null argument keeps the current size, and only the size field of the state changes.
	 */
	private fun updateFontSizeStateModel(currentFontSize: Int? = null) {
		_fontSizeStateModel.update { currentState ->
			currentState.copy(currentFontSize = currentFontSize ?: currentState.currentFontSize)
		}
	}
}
