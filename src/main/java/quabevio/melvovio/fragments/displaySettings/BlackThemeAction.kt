/*
 * Click handler that reports the black reading theme to its callback, then asks the caller to
 * close the dropdown.
 */
package quabevio.melvovio.fragments.displaySettings

import quabevio.melvovio.util.ReadingModeThemeEnum

private class BlackThemeAction(
    private val onThemeSelected: (ReadingModeThemeEnum) -> Unit,
    private val onDismissDropdown: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onThemeSelected(ReadingModeThemeEnum.BLACK_THEME)
        onDismissDropdown()
    }
}
