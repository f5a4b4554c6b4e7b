/*
 * Turns a lock menu tap into a no-argument function object that reports MainMenuItem.Lock to the
 * toolbar view model.
 */
package quabevio.melvovio.fragments.main.views

import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel
import quabevio.melvovio.fragments.main.viewmodel.MainMenuItem

@Suppress("ConstructorParameterNaming")
private class LockMenuItemClick(
    private val viewModel: IMainToolbarViewModel,
    private val TOP_SYSTEM_BAR_PADDING: Int,
    private val LEFT_NAV_BAR_PADDING: Int
) : () -> Unit {
    override fun invoke() {
        // The paddings are fixed at construction, so every tap reports the same values.
        viewModel.menuItemClicked(
            MainMenuItem.Lock,
            TOP_SYSTEM_BAR_PADDING,
            LEFT_NAV_BAR_PADDING
        )
    }
}
