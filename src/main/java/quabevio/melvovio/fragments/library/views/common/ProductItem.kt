/*
 * Renders the library product at a grid index. It reads items[index], casts it to ILibraryProduct
 * and draws it with LibraryProductItemView in the given view mode, and a ProductClickAction
 * carries clicks back to onProductClicked.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.LibraryProductItemView

internal class ProductItem(
    private val items: List<Any>,
    private val libraryViewMode: LibraryViewModeEnum,
    private val onProductClicked: (Long) -> Unit,
) : @Composable LazyGridItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The cast throws ClassCastException if the entry at this index is not an ILibraryProduct,
        // so only product indices may be routed here.
        val product = items[index] as ILibraryProduct
        // Each composition builds a new ProductClickAction that holds this product, so a click
        // reports its productId; the author is shown, filter icons are hidden, no cloud version is
        // forced, and the item is always enabled.
        LibraryProductItemView(
            libraryProduct = product,
            onClickSource = ProductClickAction(onProductClicked = onProductClicked, product),
            forceCloudVersion = false,
            showAuthor = true,
            libraryViewMode = libraryViewMode,
            showFilterIcons = false,
            enabled = true
        )
    }
}
