/*
 * Supplies the exit transition, fading the outgoing destination over a 700 ms tween; its duration
 * equals the fade-in's, so both halves of a screen change run for the same time.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.navigation.NavBackStackEntry

private object AnnotationNavigationFadeOutTransition :
    Function1<AnimatedContentTransitionScope<NavBackStackEntry>, ExitTransition> {
    override fun invoke(transitionScope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition =
        fadeOut(animationSpec = tween(700))
}
