/*
 * Wraps a toolbar lock tap as a no-argument function object that reports MainMenuItem.Lock to the
 * toolbar view model.
 */
package quabevio.melvovio.fragments.main.views

import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel
import quabevio.melvovio.fragments.main.viewmodel.MainMenuItem

@Suppress("ConstructorParameterNaming")
private class ToolbarLockClick(
    private val viewModel: IMainToolbarViewModel,
    private val TOP_SYSTEM_BAR_PADDING: Int,
    private val LEFT_NAV_BAR_PADDING: Int
) : () -> Unit {
    override fun invoke() {
        // Sends the same item and call as LockMenuItemClick, so both reach one view-model path.
        viewModel.menuItemClicked(
            MainMenuItem.Lock,
            TOP_SYSTEM_BAR_PADDING,
            LEFT_NAV_BAR_PADDING
        )
    }
}
