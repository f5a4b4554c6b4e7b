/*
 * A no-argument callable for a menu item that picks the classic reading theme.
 */
package quabevio.melvovio.fragments.displaySettings.views

import quabevio.melvovio.util.ReadingModeThemeEnum

internal class QuickSettingsClassicThemeSelect(
    private val onThemeSelected: (ReadingModeThemeEnum) -> Unit,
    private val onDismissDropdown: () -> Unit
) : Function0<Unit> {
    override operator fun invoke() {
        this.onThemeSelected(ReadingModeThemeEnum.CLASSIC_THEME)
        // Each call reports the classic theme first and only then closes the dropdown.
        this.onDismissDropdown()
    }
}
