/*
 * Holds one composable lambda in an internal var of a singleton object that shows the
 * no-search-history message. Its LazyItemScope receiver makes it item content for a lazy list. The
 * text gets 16 dp of horizontal padding only, so it sits flush with the neighbouring items
 * vertically.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

object ComposableSingletonsSearchHistoryKt {
    // Shown when there is no search history
    internal var lambda_1: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.search_no_search_history),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
    }
}
