/*
 * Supplies the enter transition for annotation navigation: every incoming destination fades in
 * over a 700 ms tween, whatever the initial and target back stack entries in the scope are.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.navigation.NavBackStackEntry

private object AnnotationNavigationFadeInTransition :
    Function1<AnimatedContentTransitionScope<NavBackStackEntry>, EnterTransition> {
    override fun invoke(transitionScope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition =
        fadeIn(animationSpec = tween(700))
}
