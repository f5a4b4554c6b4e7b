/*
 * Draws the recommended element at a given index of a single-column lazy list, followed by a
 * divider. It passes the view-details and buy callbacks, the width and the library background
 * colour through to RecommendedItem.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.library.models.RecommendedElement2
import quabevio.melvovio.themes.QuabeVioTheme

internal class SingleColumnRecommendedItem(
    private val items: List<Any?>,
    private val onViewDetails: (Long) -> Unit,
    private val onBuyItem: (Long) -> Unit,
    private val maxWidth: Dp,
): @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // The items are untyped, so each entry is cast. An entry that is not a RecommendedElement2
        // throws ClassCastException, and an index outside items throws too.
        RecommendedItem(
            recommendedItem = items[i] as RecommendedElement2,
            onViewDetails = onViewDetails,
            onBuyItem = onBuyItem,
            maxWidth = maxWidth,
            backgroundColor = QuabeVioTheme.colors.otLibraryBackground,
            startPadding = 0.dp,
        )
        // The divider has 7 dp of padding above and below to separate items.
        OTHorizontalDivider(modifier = Modifier.padding(vertical = 7.dp))
    }

}
