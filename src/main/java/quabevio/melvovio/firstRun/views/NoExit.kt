/*
 * Exit transition factory returning ExitTransition.None for every scope, so the outgoing screen
 * leaves with no animation.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry

internal object NoExit : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition? {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>) = ExitTransition.None
}
