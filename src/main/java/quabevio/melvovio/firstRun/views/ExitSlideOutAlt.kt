/*
 * Alternate exit transition with the same plus-full-width slide-out, e.g. 1080 px ends at 1080,
 * offset from ExitOffsetLeftAlt.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideOutHorizontally
import androidx.navigation.NavBackStackEntry

val ExitSlideOutAlt:  AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition? = {
    slideOutHorizontally(targetOffsetX = ExitOffsetLeftAlt)
}
