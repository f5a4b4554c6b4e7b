/*
 * Draws the library section heading as one lazy list item. It fills the width on a transparent
 * background and is inset 16dp from the left, 8dp from the top and 16dp from the bottom.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SearchContentListLibraryHeader(private val librarySectionHeader: String) : @Composable (LazyItemScope) -> Unit {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(scope: LazyItemScope) {
        // absolutePadding keeps the 16dp on the physical left even in right-to-left layouts, and
        // no right padding is applied.
        ContentTextHeader(
            text = librarySectionHeader,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Transparent)
                .absolutePadding(left = 16.dp, top = 8.dp, bottom = 16.dp)
        )
    }
}
