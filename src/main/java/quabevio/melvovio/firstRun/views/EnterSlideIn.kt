/*
 * Enter transition for navigation destinations: content slides horizontally in from one full width
 * to the right, via EnterOffsetRight.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.slideInHorizontally
import androidx.navigation.NavBackStackEntry

val EnterSlideIn: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition? = {
    slideInHorizontally(initialOffsetX = EnterOffsetRight)
}
