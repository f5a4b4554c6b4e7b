/*
 * Draws a full-size column on the popup background and watches the chooser state. When the state
 * holds a current node, it navigates to "tocpage" and drops "loading" from the back stack. The
 * state and nav controller are held by the instance, and each call runs inside a navigation
 * destination.
 */
package quabevio.melvovio.common.verseChooser.views

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import quabevio.melvovio.common.verseChooser.viewmodels.IVerseChooserViewModel
import quabevio.melvovio.themes.QuabeVioTheme

internal class VerseChooserEntryContent(private val currentState : State<IVerseChooserViewModel.VerseChooserState>, private val navController : NavHostController) {
    @Composable
    operator fun invoke(scope : AnimatedContentScope, entry : NavBackStackEntry) {
        // Leave the loading page once a current node is available
        LaunchedEffect(currentState.value.currentNode){
            if(currentState.value.currentNode != null) navController.navigate("tocpage"){
                // With inclusive = true, "loading" and everything above it are popped, so Back
                // from "tocpage" does not return to it.
                popUpTo("loading"){
                    inclusive = true
                }
            }
        }
        Column(modifier = Modifier.fillMaxSize().background(QuabeVioTheme.colors.otPopupBackground), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        }
    }
}
