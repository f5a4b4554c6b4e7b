/*
 * Click handler that reports the Library menu item to the toolbar view model, passing the top
 * system bar and left navigation bar paddings captured at construction.
 */
package quabevio.melvovio.fragments.main.views

import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel
import quabevio.melvovio.fragments.main.viewmodel.MainMenuItem

private class MainToolbarLibraryClick(
    private val mainToolbarViewModel: IMainToolbarViewModel,
    private val topSystemBarPadding: Int,
    private val leftNavBarPadding : Int
) : () -> Unit  {
    override fun invoke() = mainToolbarViewModel.menuItemClicked(
        MainMenuItem.Library, topSystemBarPadding, leftNavBarPadding
    )
}
