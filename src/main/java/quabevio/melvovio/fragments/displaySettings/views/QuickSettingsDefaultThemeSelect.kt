/*
 * A menu action, usable wherever a () -> Unit is expected, that selects the default reading theme.
 */
package quabevio.melvovio.fragments.displaySettings.views

import quabevio.melvovio.util.ReadingModeThemeEnum

internal class QuickSettingsDefaultThemeSelect(
    private val onThemeSelected: (ReadingModeThemeEnum) -> Unit,
    private val onDismissDropdown: () -> Unit
) : Function0<Unit> {
    override operator fun invoke() {
        this.onThemeSelected(ReadingModeThemeEnum.DEFAULT_THEME)
        // Runs only after the theme callback returns, so the dropdown closes second.
        this.onDismissDropdown()
    }
}
