/*
 * Click handler for a font entry that reports the chosen face through setFontFace, then collapses
 * the dropdown by setting the shared expanded state to false.
 */
package quabevio.melvovio.fragments.displaySettings

import androidx.compose.runtime.MutableState
import quabevio.melvovio.fragments.displaySettings.repos.IDisplaySettingsRepo

private class FontFaceSelectAction(
    private val setFontFace: (IDisplaySettingsRepo.FontModel) -> Unit,
    private val fontFace: IDisplaySettingsRepo.FontModel,
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setFontFace(fontFace)
        expanded.value = false
    }
}
