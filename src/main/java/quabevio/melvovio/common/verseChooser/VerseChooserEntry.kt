/*
 * Shows a blank full-screen surface in the popup background colour until the chooser state has a
 * current node, then navigates to tocpage.
 */
package quabevio.melvovio.common.verseChooser

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import quabevio.melvovio.common.verseChooser.viewmodels.IVerseChooserViewModel
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun VerseChooserEntry(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    currentState: State<IVerseChooserViewModel.VerseChooserState>,
    navController: NavHostController
) {
    // Keyed on currentNode, so the effect restarts whenever the node changes, but navigates only
    // once it is non-null.
    LaunchedEffect(currentState.value.currentNode) {
        if (currentState.value.currentNode != null) {
            navController.navigate("tocpage") {
                // Inclusive popUpTo removes the loading entry and everything above it, so back
                // never returns to it.
                popUpTo("loading") {
                    inclusive = true
                }
            }
        }
    }
    Surface(
        modifier = Modifier
            .fillMaxSize(),
        color = QuabeVioTheme.colors.otPopupBackground
    ) { }
}
