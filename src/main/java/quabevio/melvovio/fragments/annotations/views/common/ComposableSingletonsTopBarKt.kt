/*
 * Provides two reusable composable lambdas for a search field in a top bar: a one-line placeholder
 * and a search icon. Both use Material rather than Material3 Text and Icon, and both take their
 * colors from QuabeVioTheme.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

internal object ComposableSingletonsTopBarKt {
  /**
   * maxLines = 1 with ellipsis overflow keeps a long placeholder string on one line, cut short
   * with an ellipsis instead of wrapping.
   */
  internal var searchPlaceholder: @Composable () -> Unit = {
      Text(
         text = stringResource(id = R.string.search),
         fontSize = 18.sp,
         fontFamily = QuabeVioTheme.typography.sourceSansPro,
         color = QuabeVioTheme.colors.otBlackOrWhite61,
         maxLines = 1,
         overflow = TextOverflow.Ellipsis
      )
  }

  /**
   * The null contentDescription means accessibility services skip the icon. The 16 dp padding on
   * every side makes it take 32 dp more width and height.
   */
  internal var searchIcon: @Composable () -> Unit = {
      Icon(
         imageVector = Icons.Default.Search,
         contentDescription = null,
         modifier = Modifier
            .padding(16.dp),
         tint = QuabeVioTheme.colors.otBlackOrWhite8A
      )
  }
}
