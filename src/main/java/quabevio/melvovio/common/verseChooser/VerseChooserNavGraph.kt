/*
 * Registers the verse chooser's two navigation destinations on a NavGraphBuilder. The "loading"
 * route shows VerseChooserLoading and hands it the shared state holder and the nav controller. The
 * "tocpage" route has its own enter and exit transitions and shows VerseChooserPage, with a
 * spinner while no node is loaded. Reading currentState.value inside that destination makes it
 * recompose when the view model's state changes. Node clicks and forced navigation go back to the
 * view model through VerseChooserNodeClick and VerseChooserForceNavigate.
 */
package quabevio.melvovio.common.verseChooser

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.verseChooser.viewmodels.IVerseChooserViewModel
import quabevio.melvovio.themes.QuabeVioTheme

internal class VerseChooserNavGraph(
    private val currentState: State<IVerseChooserViewModel.VerseChooserState>,
    private val navController: NavHostController,
    private val viewModel: IVerseChooserViewModel,
    private val onBackPressed: () -> Unit,
    private val onClosePositionCallback: (selectedIndex: IntArray, selectedButton: IntArray) -> Unit
) : (NavGraphBuilder) -> Unit {
    override fun invoke(navGraphBuilder: NavGraphBuilder) {
        run {
            navGraphBuilder.composable("loading") {
                VerseChooserLoading(currentState, navController)
            }
        }
        run {
            navGraphBuilder.composable(
                route = "tocpage",
                enterTransition = VerseChooserTocEnter,
                exitTransition = VerseChooserTocExit
            ) {
                // The Box centers the spinner, and the page column, declared after it and filling
                // the whole area, is drawn on top of it.
                Box(
                    contentAlignment = Alignment.Center
                ) {
                    // Spinner stays visible until a node has been loaded
                    if (currentState.value.currentNode == null) LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top
                    ) {
                        // A fresh pair of click handler objects is built on each recomposition of
                        // this destination.
                        VerseChooserPage(
                            viewModel,
                            currentState.value,
                            VerseChooserNodeClick(viewModel, navController),
                            VerseChooserForceNavigate(viewModel),
                            onBackPressed,
                            onClosePositionCallback,
                            navController
                        )
                    }
                }
            }
        }
    }
}
