/*
 * Leaves the verse chooser destination with ExitTransition.None, so the screen disappears without
 * any exit animation.
 */
package quabevio.melvovio.common.verseChooser.views

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry

internal fun AnimatedContentTransitionScope<NavBackStackEntry>.VerseChooserExitTransition():
        ExitTransition? =
    ExitTransition.None
