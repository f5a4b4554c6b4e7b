/*
 * Holds one composable lambda in an internal var of a singleton object, used as lazy-list item
 * content through its LazyItemScope receiver. It draws a header for the default search filters
 * section in the theme's tertiary foreground colour and font.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.themes.QuabeVioTheme

object ComposableSingletonsSetSearchRangeScreenKt {
    // Header above the default search filters
    internal var lambda_1: @Composable LazyItemScope.() -> Unit = {
        Column {
            // The Column stacks the divider above the label, which separates this header from the
            // item before it. The label then gets 10 dp of vertical padding.
            OTHorizontalDivider()
            Text(
                text = stringResource(R.string.search_default_search_filters),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                color = QuabeVioTheme.colors.otTertiaryForeground,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
        }
    }
}
