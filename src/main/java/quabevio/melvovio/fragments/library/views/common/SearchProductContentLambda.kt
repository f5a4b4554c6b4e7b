/*
 * Renders one row of a search-result list of store products as lazy-list item content, on a
 * Surface filled with the theme's otWhiteOrBlack color. Each call reads items[index] and builds a
 * SearchProductClickLambda from onProductClicked and that product. It hands this to
 * LibraryProductItemView, so the view receives a click handler already tied to its own product.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.LibraryProductItemView
import quabevio.melvovio.themes.QuabeVioTheme

internal class SearchProductContentLambda(
    private val items: List<ILibraryProduct>,
    private val libraryViewMode: LibraryViewModeEnum,
    private val storeContent: List<ILibraryProduct>,
    private val onProductClicked: (Long) -> Unit
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
    override fun LazyItemScope.invoke(index: Int) {
        val item = items[index]

        Surface(
            color = QuabeVioTheme.colors.otWhiteOrBlack
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The product view is told not to draw its own divider because this row adds one
                // below it. Prices are shown and the product type is hidden.
                LibraryProductItemView(
                    item = item,
                    onProductClicked = SearchProductClickLambda(onProductClicked, item),
                    showDivider = false,
                    isSharedWithYou = false,
                    parentViewMode = libraryViewMode,
                    showProductType = false,
                    showProductPrices = true
                )



                // Only the row at storeContent.lastIndex, not items.lastIndex, ends with a 7 dp
                // spacer; every other row gets a divider with 7 dp vertical padding.
                if (index != storeContent.lastIndex) {
                    OTHorizontalDivider(modifier = Modifier.padding(vertical = 7.dp))
                } else {
                    Spacer(modifier = Modifier.height(7.dp))
                }
            }
        }
    }
}
