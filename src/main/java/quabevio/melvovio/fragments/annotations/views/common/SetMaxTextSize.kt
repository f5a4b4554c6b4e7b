/*
 * Turns a Compose MutableState into a setter function; each call stores the given TextUnit,
 * recomposing that state's readers.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.TextUnit

class SetMaxTextSize(
    private val maxTextSize: MutableState<TextUnit>
) : (TextUnit) -> Unit {

    override fun invoke(textUnit : TextUnit) {
        maxTextSize.value = textUnit
    }
}
