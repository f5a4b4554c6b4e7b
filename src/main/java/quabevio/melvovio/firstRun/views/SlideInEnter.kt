package quabevio.melvovio.firstRun.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.slideInHorizontally
import androidx.navigation.NavBackStackEntry

// Slides the screen in from the left
internal val slideInEnter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition? get() = {
    slideInHorizontally(initialOffsetX = negatedIntOffset)
}
