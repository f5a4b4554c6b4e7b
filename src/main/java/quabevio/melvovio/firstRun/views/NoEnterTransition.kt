/*
 * Enter transition for navigation that shows the arriving screen at once, without animation; it
 * gives the same result as noEnterTransitionAlt.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.navigation.NavBackStackEntry

internal val noEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition? get() = {
    EnterTransition.None
}
