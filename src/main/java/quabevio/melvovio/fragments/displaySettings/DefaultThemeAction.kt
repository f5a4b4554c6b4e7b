/*
 * Click handler passing the default reading theme to the selection callback, then asking the
 * caller to dismiss the dropdown.
 */
package quabevio.melvovio.fragments.displaySettings

import quabevio.melvovio.util.ReadingModeThemeEnum

private class DefaultThemeAction(
    private val onThemeSelected: (ReadingModeThemeEnum) -> Unit,
    private val onDismissDropdown: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onThemeSelected(ReadingModeThemeEnum.DEFAULT_THEME)
        onDismissDropdown()
    }
}
