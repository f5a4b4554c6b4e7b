/*
 * A menu action for one font entry: it hands that entry to the setter, then closes the chooser
 * through the shared expanded state.
 */
package quabevio.melvovio.fragments.displaySettings.views

import androidx.compose.runtime.MutableState

import quabevio.melvovio.fragments.displaySettings.repos.IDisplaySettingsRepo

internal class QuickSettingsFontSelect(
    private val setFontFace: (IDisplaySettingsRepo.FontModel) -> Unit,
    private val fontFace: IDisplaySettingsRepo.FontModel,
    private val expanded: MutableState<Boolean>,
) : Function0<Unit> {

    override operator fun invoke() {
        // Passes the model bound at construction.
        this.setFontFace(this.fontFace)
        // Collapse the font chooser once a font is picked
        this.expanded.value = false
    }
}
