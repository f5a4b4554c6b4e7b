/*
 * Packs a daily-reading menu tap into a no-argument function object, so the click can be passed
 * around as a value.
 */
package quabevio.melvovio.fragments.main.views

import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel
import quabevio.melvovio.fragments.main.viewmodel.MainMenuItem

@Suppress("ConstructorParameterNaming")
private class DailyReadingMenuItemClick(
    private val viewModel: IMainToolbarViewModel,
    private val TOP_SYSTEM_BAR_PADDING: Int,
    private val LEFT_NAV_BAR_PADDING: Int
) : () -> Unit {
    override fun invoke() {
        // The paddings are fixed at construction, so every tap reports the same values.
        viewModel.menuItemClicked(
            MainMenuItem.DailyReading,
            TOP_SYSTEM_BAR_PADDING,
            LEFT_NAV_BAR_PADDING
        )
    }
}
