/*
 * Gives the same result as noExitTransition: ExitTransition.None, so the leaving screen vanishes
 * immediately, without any animation.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry

internal val noExitTransitionAlt: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition? get() = {
    ExitTransition.None
}
