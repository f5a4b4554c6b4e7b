/*
 * Slides the incoming screen in horizontally; the identity offset starts it one full width to the
 * right, so a 1080 px wide screen starts at 1080 px.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.slideInHorizontally
import androidx.navigation.NavBackStackEntry

internal object SlideInEnter : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition? {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition? =
        slideInHorizontally(
            initialOffsetX = IdentityOffsetForEnter
        )
}
