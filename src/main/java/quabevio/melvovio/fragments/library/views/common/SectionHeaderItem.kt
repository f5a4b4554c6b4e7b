/*
 * Draws a library section title as a full-width header on a transparent background, padded 16 dp
 * on the left, 8 dp on top and 9 dp at the bottom, with no right inset.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SectionHeaderItem(
    private val librarySectionHeader: String
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        // absolutePadding ignores layout direction, so the 16 dp inset stays on the left in
        // right-to-left locales as well.
        ContentTextHeader(
            text = librarySectionHeader,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Transparent)
                .absolutePadding(
                    left = 16.dp,
                    top = 8.dp,
                    right = 0.dp,
                    bottom = 9.dp
                )
        )
    }
}
