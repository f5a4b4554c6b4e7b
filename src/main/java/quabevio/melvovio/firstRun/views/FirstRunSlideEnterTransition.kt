/*
 * Slides an entering screen in horizontally, starting one full width to the right of its final
 * place.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.slideInHorizontally
import androidx.navigation.NavBackStackEntry

internal fun firstRunSlideEnterTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>) = slideInHorizontally(initialOffsetX = ::identityInt)
