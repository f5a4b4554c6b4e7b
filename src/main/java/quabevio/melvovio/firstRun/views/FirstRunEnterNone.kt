/*
 * Supplies an enter-transition function for Compose navigation that ignores its scope and returns
 * EnterTransition.None, so the destination appears with no animation.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.navigation.NavBackStackEntry

private object FirstRunEnterNone: (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition? {
  override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
    return EnterTransition.None
  }
}
