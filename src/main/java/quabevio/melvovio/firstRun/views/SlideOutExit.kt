package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideOutHorizontally
import androidx.navigation.NavBackStackEntry

// Slides the screen out to the right
internal val slideOutExit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition? get() = {
    slideOutHorizontally(targetOffsetX = identityIntOffsetOut)
}
