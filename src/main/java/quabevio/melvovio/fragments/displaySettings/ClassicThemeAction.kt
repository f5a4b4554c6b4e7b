/*
 * Click handler passing the classic reading theme to the selection callback, then asking the
 * caller to dismiss the dropdown.
 */
package quabevio.melvovio.fragments.displaySettings

import quabevio.melvovio.util.ReadingModeThemeEnum

private class ClassicThemeAction(
    private val onThemeSelected: (ReadingModeThemeEnum) -> Unit,
    private val onDismissDropdown: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onThemeSelected(ReadingModeThemeEnum.CLASSIC_THEME)
        onDismissDropdown()
    }
}
