/*
 * Slides the entering destination in horizontally, ignoring the scope. Its starting x offset is
 * whatever IdentityOffset computes from the content's full width, which slideInHorizontally passes
 * in.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.slideInHorizontally
import androidx.navigation.NavBackStackEntry

private object HorizontalSlideInTransition: (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition? {
  override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
    return slideInHorizontally(initialOffsetX = IdentityOffset)
  }
}
