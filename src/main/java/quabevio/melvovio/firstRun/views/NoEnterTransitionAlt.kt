/*
 * Gives the same result as noEnterTransition: EnterTransition.None, so the destination appears
 * immediately, without any slide or fade.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.navigation.NavBackStackEntry

internal val noEnterTransitionAlt: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition? get() = {
    EnterTransition.None
}
