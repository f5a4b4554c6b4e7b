/*
 * Gives navigation an enter transition that fades in over a zero-length tween, so the incoming
 * screen appears at once.
 */
package quabevio.melvovio.common.verseChooser

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.navigation.NavBackStackEntry

fun verseChooserEnterTransition(
    scope: AnimatedContentTransitionScope<NavBackStackEntry>,
): EnterTransition? = fadeIn(tween(0))
