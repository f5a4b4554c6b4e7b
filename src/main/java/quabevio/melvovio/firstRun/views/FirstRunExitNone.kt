/*
 * Supplies an exit-transition function for Compose navigation that ignores its scope and returns
 * ExitTransition.None, so the leaving destination disappears with no animation.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry

private object FirstRunExitNone: (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition? {
  override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
    return ExitTransition.None
  }
}
