/*
 * Alternate enter transition sliding in from one full width right; its offset comes from
 * EnterOffsetRightAlt alone.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.slideInHorizontally
import androidx.navigation.NavBackStackEntry

val EnterSlideInAlt: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition? = {
    slideInHorizontally(initialOffsetX = EnterOffsetRightAlt)
}
