/*
 * Draws a store section title as a full-width header filled with the theme's otWhiteOrBlack color,
 * padded 16 dp on the left, 8 dp on top and 16 dp at the bottom.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import quabevio.melvovio.themes.QuabeVioTheme

internal class StoreSectionHeaderItem(
    private val storeSectionHeader: String
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        // The background comes before the padding, so the theme color covers the padded area as
        // well as the text; absolutePadding keeps the left inset on the left whatever the layout
        // direction.
        ContentTextHeader(
            text = storeSectionHeader,
            modifier = Modifier
                .fillMaxWidth()
                .background(QuabeVioTheme.colors.otWhiteOrBlack)
                .absolutePadding(
                    left = 16.dp,
                    top = 8.dp,
                    right = 0.dp,
                    bottom = 16.dp
                )
        )
    }
}
