/*
 * Draws the store section heading as one lazy list item that fills the width on the theme's
 * otWhiteOrBlack colour.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import quabevio.melvovio.themes.QuabeVioTheme

internal class SearchContentListStoreHeader(private val storeSectionHeader: String) : @Composable (LazyItemScope) -> Unit {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(scope: LazyItemScope) {
        // Unlike the library header, this background is opaque and the top inset is only 3dp. The
        // left and bottom insets of 16dp are the same.
        ContentTextHeader(text = storeSectionHeader, modifier = Modifier
            .fillMaxWidth()
            .background(QuabeVioTheme.colors.otWhiteOrBlack)
            .absolutePadding(left = 16.dp, top = 3.dp, bottom = 16.dp))
    }
}
