/*
 * Holds three composable lambdas in internal var properties of a singleton object. Each reads its
 * text through stringResource, so it can only be invoked from composable code. lambda_1 has a
 * LazyItemScope receiver, so it serves as item content in a lazy list. lambda_2 and lambda_3 take
 * no receiver. Because the properties are var, any code in the module can replace a lambda, and
 * later reads get the new one.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.themes.QuabeVioTheme

object ComposableSingletonsAddSearchCommandScreenKt {
    // Header above the list of available search commands
    internal var lambda_1: @Composable LazyItemScope.() -> Unit = {
        Column {
            // The divider comes first in the Column, so it separates this header from the list
            // item above it.
            OTHorizontalDivider()
            Text(
                text = stringResource(R.string.search_available_commands),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 3.dp),
                color = QuabeVioTheme.colors.otTertiaryForeground,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
        }
    }

    /**
     * Single-line search label: text that does not fit is cut off with an ellipsis rather than
     * wrapping to a second line.
     */
    internal var lambda_2: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.search),
            color = QuabeVioTheme.colors.otBlackOrWhite61,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }

    /**
     * Padding is applied before size, so the 24 dp icon sits inside a 40 dp box (8 + 24 + 8). The
     * search string doubles as its accessibility description.
     */
    internal var lambda_3: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = stringResource(R.string.search),
            modifier = Modifier.padding(8.dp).size(24.dp),
            tint = QuabeVioTheme.colors.otBlackOrWhite8A
        )
    }
}
