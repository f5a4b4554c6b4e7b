/*
 * Supplies a navigation enter transition that shows the incoming screen with no animation.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.navigation.NavBackStackEntry

internal fun firstRunEnterTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>) = EnterTransition.None
