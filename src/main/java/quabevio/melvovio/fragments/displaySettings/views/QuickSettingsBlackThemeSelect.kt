/*
 * A no-argument callable for a menu item that picks the black reading theme.
 */
package quabevio.melvovio.fragments.displaySettings.views

import quabevio.melvovio.util.ReadingModeThemeEnum

internal class QuickSettingsBlackThemeSelect(
    private val onThemeSelected: (ReadingModeThemeEnum) -> Unit,
    private val onDismissDropdown: () -> Unit
) : Function0<Unit> {
    override operator fun invoke() {
        this.onThemeSelected(ReadingModeThemeEnum.BLACK_THEME)
        // Dismissal runs second, after the theme callback has returned.
        this.onDismissDropdown()
    }
}
