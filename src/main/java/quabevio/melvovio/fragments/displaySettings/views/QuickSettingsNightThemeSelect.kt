/*
 * A no-argument callable that picks the night reading theme when its menu item is chosen.
 */
package quabevio.melvovio.fragments.displaySettings.views

import quabevio.melvovio.util.ReadingModeThemeEnum

internal class QuickSettingsNightThemeSelect(
    private val onThemeSelected: (ReadingModeThemeEnum) -> Unit,
    private val onDismissDropdown: () -> Unit
) : Function0<Unit> {
    override operator fun invoke() {
        this.onThemeSelected(ReadingModeThemeEnum.NIGHT_THEME)
        // Closing follows the selection.
        this.onDismissDropdown()
    }
}
