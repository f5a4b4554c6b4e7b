/*
 * Exit transition sliding the outgoing destination horizontally to a target offset of plus one
 * full width, from ExitOffsetLeft.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideOutHorizontally
import androidx.navigation.NavBackStackEntry

val ExitSlideOut:  AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition? = {
    slideOutHorizontally(targetOffsetX = ExitOffsetLeft)
}
