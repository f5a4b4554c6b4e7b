/*
 * Slides the outgoing screen out horizontally; with the identity offset its target is one full
 * width to the right, so a 720 px wide screen ends at 720 px.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideOutHorizontally
import androidx.navigation.NavBackStackEntry

internal object SlideOutExitB : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition? {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition? =
        slideOutHorizontally(
            targetOffsetX = IdentityOffsetForExit
        )
}
