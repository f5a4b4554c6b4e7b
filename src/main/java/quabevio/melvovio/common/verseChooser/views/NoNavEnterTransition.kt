/*
 * Same as the non-nullable variant, but its return type is EnterTransition?, to fit parameters
 * that take a nullable result. It still always returns EnterTransition.None.
 */
package quabevio.melvovio.common.verseChooser.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.navigation.NavBackStackEntry

internal object NoNavEnterTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition? {
    override operator fun invoke(scope : (AnimatedContentTransitionScope<NavBackStackEntry>)) : EnterTransition? = EnterTransition.None
}
