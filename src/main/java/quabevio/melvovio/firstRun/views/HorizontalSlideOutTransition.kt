/*
 * Slides the leaving destination out horizontally, ignoring the scope. IdentityOffsetOut returns
 * the full width unchanged, so 1080-pixel-wide content ends 1080 pixels to the right, fully off
 * screen.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideOutHorizontally
import androidx.navigation.NavBackStackEntry

private object HorizontalSlideOutTransition: (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition? {
  override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
    return slideOutHorizontally(targetOffsetX = IdentityOffsetOut)
  }
}
