/*
 * Keeps composable lambdas as values in one object, each made with composableLambdaInstance under
 * a fixed key with tracked set to false. lambda_2 supplies QuabeVioTheme and hands control to
 * lambda_1, which reads the theme colors, fills a background, insets for the system bars and then
 * composes MainView.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import quabevio.melvovio.fragments.reader.view.getBackgroundColor
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toColor

internal object ComposableSingletonsMainViewKt {

  internal val lambda_1: @Composable () -> Unit = composableLambdaInstance(
    key = -440302693,
    tracked = false
  ) @Composable { ->
    val mainBackground = QuabeVioTheme.colors.otMainBackground
    // The whole colors object is the remember key, not just mainBackground, so any change to it
    // builds a fresh state that holds the converted color.
    val colors = QuabeVioTheme.colors
    // Background behind the system bars, recomputed when the theme colors change
    val backgroundColor = remember(colors) { mutableStateOf(getBackgroundColor(1L, mainBackground).toColor()) }
    // background comes before systemBarsPadding, so the color also covers the area under the
    // system bars while only the content is inset; swapping them would leave those bars unpainted
    // by this Box.
    Box(
      modifier = Modifier
        .background(color = backgroundColor.value)
        .systemBarsPadding(),
      contentAlignment = Alignment.TopStart
    ) {
      // MainView sits at the top-start corner of the padded area.
      MainView()
    }
  } as @Composable () -> Unit

  /**
   * lambda_1 reads QuabeVioTheme.colors, so it has to run inside QuabeVioTheme, which this
   * wrapper provides.
   */
  internal val lambda_2: @Composable () -> Unit = composableLambdaInstance(
    key = 454126299,
    tracked = false
  ) @Composable { ->
    QuabeVioTheme(
      content = lambda_1,
    )
  } as @Composable () -> Unit

  internal val lambda_3: @Composable () -> Unit = composableLambdaInstance(
    key = 255657171,
    tracked = false
  ) @Composable { ->

  } as @Composable () -> Unit

  internal val lambda_4: @Composable () -> Unit = composableLambdaInstance(
    key = -1736446198,
    tracked = false
  ) @Composable { ->

  } as @Composable () -> Unit

  internal val lambda_5: @Composable () -> Unit = composableLambdaInstance(
    key = 333659627,
    tracked = false
  ) @Composable { ->

  } as @Composable () -> Unit

  internal val lambda_6: @Composable () -> Unit = composableLambdaInstance(
    key = -1292002668,
    tracked = false
  ) @Composable { ->

  } as @Composable () -> Unit
}
