/*
 * Supplies an enter-transition function for Compose navigation that ignores its scope and always
 * returns EnterTransition.None, so the destination appears unanimated.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.navigation.NavBackStackEntry

private object NoEnterTransitionOther : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition? {
  override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
    return EnterTransition.None
  }
}
