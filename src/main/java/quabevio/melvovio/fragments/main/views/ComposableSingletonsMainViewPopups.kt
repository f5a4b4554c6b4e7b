/*
 * Holds two composable lambdas in an object: lambda_2 applies QuabeVioTheme and then composes
 * lambda_1, which stacks MainViewPopups and MainViewFirstLaunch in one Box.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import quabevio.melvovio.themes.QuabeVioTheme

internal object ComposableSingletonsMainViewPopupsKt {

  internal val lambda_1: @Composable () -> Unit = composableLambdaInstance(
    key = -1100457523,
    tracked = false
  ) @Composable { ->
    Box(
      modifier = Modifier,
      contentAlignment = Alignment.TopStart
    ) {
      // Both children share a Box with no size modifier, so they overlap from the top-start
      // corner, and MainViewFirstLaunch, emitted second, is drawn above MainViewPopups.
      MainViewPopups()
      MainViewFirstLaunch()
    }
  } as @Composable () -> Unit

  /**
   * Wraps the popups in QuabeVioTheme so they get the theme's values.
   */
  internal val lambda_2: @Composable () -> Unit = composableLambdaInstance(
    key = 1356292365,
    tracked = false
  ) @Composable { ->
    QuabeVioTheme(
      content = lambda_1,
    )
  } as @Composable () -> Unit
}
