/*
 * Wraps a product-click callback so the dropdown menu closes afterwards.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.runtime.MutableState

private class HideMenuAfterProductClick(
    private val onProductClicked: () -> Unit,
    private val showDropdownMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onProductClicked()
        // The flag is cleared only after the callback returns, so an exception from it leaves the
        // menu open.
        showDropdownMenu.value = false
    }
}
