/*
 * Holds one composable lambda in an internal var of a singleton object: a single-line search label
 * in the theme's colour and font that is ellipsized on overflow. stringResource needs a
 * composition, so the lambda runs only from composable code.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

object ComposableSingletonsSearchBookContentViewKt {
    internal var lambda_1: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.search),
            color = QuabeVioTheme.colors.otBlackOrWhite61,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
