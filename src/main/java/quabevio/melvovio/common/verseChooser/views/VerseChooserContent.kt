/*
 * Lays out the verse chooser page full screen over the popup background and wires the page's
 * callbacks to the view model and the navigation controller. Because the page receives
 * currentState.value, reading it here makes this composable recompose whenever the state changes.
 * A normal selection calls nodeSelected, navigates to "tocpage", and may then report a finished
 * choice. A forced navigation calls forceNavigate and always reports a finished choice, without
 * navigating.
 */
package quabevio.melvovio.common.verseChooser.views

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import quabevio.melvovio.common.verseChooser.viewmodels.IVerseChooserViewModel
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
internal fun AnimatedContentScope.VerseChooserContent(
    navBackStackEntry: NavBackStackEntry,
    verseChooserViewModel: IVerseChooserViewModel,
    onBackPressed: () -> Unit,
    navController: NavHostController,
    currentState: State<IVerseChooserViewModel.VerseChooserState>,
    onVerseNodeChosen: () -> Unit,
    hideUntilReady: MutableState<Boolean>
) {

    Box(
        modifier = Modifier.background(QuabeVioTheme.colors.otPopupBackground),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {

            // Every tap navigates to "tocpage", even when the node is invalid; only a valid node
            // also calls onVerseNodeChosen.
            VerseChooserPage(
                verseChooserViewModel,
                viewState = currentState.value,
                onNodeSelected = { newNode, level ->
                    verseChooserViewModel.nodeSelected(newNode, level)
                    navController.navigate("tocpage");
                    // A valid node completes the selection
                    if (newNode.isValid()) {
                        onVerseNodeChosen();
                    }
                },
                onForceNavigate = { node, level ->
                    verseChooserViewModel.forceNavigate(node, level)
                    onVerseNodeChosen();
                },
                onBackPressed = onBackPressed,
                navController = navController
            )
        }
    }
    // Show the chooser once its content has been composed
    LaunchedEffect(Unit) {
        // LaunchedEffect keyed on Unit runs once each time this content enters composition, so
        // recomposition does not reset the flag again.
        hideUntilReady.value = false;
    }
}
