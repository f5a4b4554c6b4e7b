/*
 * Callback that writes each reported text size into the captured MutableState. Each call
 * overwrites the previous value, so the last report wins and readers of that state recompose.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.TextUnit

class LibraryTabMaxTextSizeSetter(
    private val maxTextSizeCaptured: MutableState<TextUnit>
) : (TextUnit) -> Unit {
    override fun invoke(maxTextSize: TextUnit) {
        maxTextSizeCaptured.value = maxTextSize
    }
}
