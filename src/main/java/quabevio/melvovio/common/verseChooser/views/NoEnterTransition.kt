/*
 * Gives a navigation enter-transition function that always returns EnterTransition.None, so the
 * destination appears without animation. As an object, one instance is shared.
 */
package quabevio.melvovio.common.verseChooser.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.navigation.NavBackStackEntry

internal object NoEnterTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override operator fun invoke(scope : (AnimatedContentTransitionScope<NavBackStackEntry>)) : EnterTransition = EnterTransition.None
}
