/*
 * Click handler that reports the night reading theme to its callback, then asks the caller to
 * close the dropdown.
 */
package quabevio.melvovio.fragments.displaySettings

import quabevio.melvovio.util.ReadingModeThemeEnum

private class NightThemeAction(
    private val onThemeSelected: (ReadingModeThemeEnum) -> Unit,
    private val onDismissDropdown: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onThemeSelected(ReadingModeThemeEnum.NIGHT_THEME)
        onDismissDropdown()
    }
}
