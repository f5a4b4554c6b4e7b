/*
 * Supplies a navigation exit transition that removes the outgoing screen with no animation.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry

internal fun firstRunExitTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>) = ExitTransition.None
