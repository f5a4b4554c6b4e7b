/*
 * Gives navigation an exit transition that fades out over a zero-length tween, so the outgoing
 * screen vanishes at once.
 */
package quabevio.melvovio.common.verseChooser

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.navigation.NavBackStackEntry

fun verseChooserExitTransition(
    scope: AnimatedContentTransitionScope<NavBackStackEntry>,
): ExitTransition? = fadeOut(tween(0))
