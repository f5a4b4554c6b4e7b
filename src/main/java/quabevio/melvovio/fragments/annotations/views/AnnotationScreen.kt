package quabevio.melvovio.fragments.annotations.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationNavigation

/**
 * The pop transitions are not passed on: AnnotationNavigation pops with the enter and exit ones.
 */
@Composable
fun AnnotationScreen(startDestination: String, windowId: Int, containingWindowEnum: ContainingWindowEnum, annotationNavController: NavHostController? = rememberNavController(), finish: () -> Unit, modifier: Modifier? = Modifier, enterTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition)? = {
    fadeIn(animationSpec = tween(durationMillis = 700))
}, exitTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition)? = {
    fadeOut(
        animationSpec = tween(durationMillis = 700)
    )
}, popEnterTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition?)? = enterTransition, popExitTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition?)? = exitTransition) {
    // Navigation is handed to AnnotationNavigation. A null nav controller or modifier is replaced
    // by a remembered controller and the plain Modifier; a null transition by none.
    return AnnotationNavigation(startDestination, windowId, containingWindowEnum, annotationNavController ?: rememberNavController(), finish, modifier ?: Modifier,
        enterTransition ?: { EnterTransition.None }, exitTransition ?: { ExitTransition.None })
}
