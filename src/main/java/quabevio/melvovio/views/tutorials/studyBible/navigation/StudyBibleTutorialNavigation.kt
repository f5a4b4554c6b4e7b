/*
 * A global flow holds the product id of a pending study bible tutorial, and StudyBibleTutorial
 * shows a two-screen nav graph while that id is set. The welcome popup loads the product through
 * its view model and then ends the tutorial if there is none, moves to the full tutorial if
 * accepted, or ends it if declined. Each of these exits pops the back stack and calls onFinished,
 * which sets the flow back to -1 and removes the host.
 */
package quabevio.melvovio.views.tutorials.studyBible.navigation

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.views.tutorials.studyBible.StudyBibleTutorial
import quabevio.melvovio.views.tutorials.studyBible.StudyBibleWelcomePopup
import quabevio.melvovio.views.tutorials.studyBible.viewModels.StudyBibleWelcomePopupViewModel
import quabevio.melvovio.views.tutorials.studyBible.viewModels.StudyBibleWelcomePopupViewModelFactory
import kotlinx.coroutines.flow.MutableStateFlow

// -1 means no study bible tutorial is pending.
val STUDY_BIBLE_TUTORIAL_PRODUCT_ID = MutableStateFlow(-1L)

@Composable
fun StudyBibleTutorial() {
    val studyBibleProduct by STUDY_BIBLE_TUTORIAL_PRODUCT_ID.collectAsStateWithLifecycle()

    // Returning early takes the NavHost out of composition, so the next id gets a newly remembered
    // controller that starts again at the welcome popup.
    if (studyBibleProduct == -1L) return

    val navController = rememberNavController()
    NavHost(
        navController = navController,
        startDestination = StudyBibleTutorialRoutes.WelcomePopup.route
    ) {
        studyBibleTutorial(productId = studyBibleProduct, navController = navController) {
            STUDY_BIBLE_TUTORIAL_PRODUCT_ID.value = -1L
        }
    }
}

private fun NavGraphBuilder.studyBibleFullTutorial(
    navController: NavHostController,
    onFinished: () -> Unit
) = composable(route = StudyBibleTutorialRoutes.Tutorial.route) {
    // The trailing lambda matches the imported StudyBibleTutorial that takes a finish callback,
    // not this file's parameterless one.
    StudyBibleTutorial {
        navController.popBackStack()
        onFinished()
    }
}

fun NavGraphBuilder.studyBibleTutorial(
    productId: Long,
    navController: NavHostController,
    onFinished: () -> Unit
) {
    studyBibleWelcomePopup(productId, navController, onFinished)
    studyBibleFullTutorial(navController, onFinished)
}

private fun NavGraphBuilder.studyBibleWelcomePopup(
    productId: Long,
    navController: NavHostController,
    onFinished: () -> Unit
) = composable(
    route = StudyBibleTutorialRoutes.WelcomePopup.route,
    enterTransition = { fadeIn() },
    exitTransition = { fadeOut() }
) {
    // The factory is built on every recomposition, but viewModel only uses it when the back stack
    // entry has no view model yet, so productId is read once.
    val viewModelFactory = StudyBibleWelcomePopupViewModelFactory(productId)
    val viewModel = viewModel<StudyBibleWelcomePopupViewModel>(factory = viewModelFactory)
    val stateModel by viewModel.welcomeStateModel.collectAsStateWithLifecycle()
    val studyBible = stateModel.studyBible
    if (studyBible == null) {
        // Keyed on Unit so the pop and finish run once, not on every recomposition while the
        // product is null.
        LaunchedEffect(Unit) {
            navController.popBackStack()
            onFinished()
        }
    } else {
        // Starts as null until the flow emits, so shouldShowFullTutorial stays null until it is known
        // whether any tutorial was already shown.
        val tutorialsStarted by stateModel.tutorialsShown.collectAsStateWithLifecycle(null)
        StudyBibleWelcomePopup(
            studyBible = studyBible,
            shouldShowFullTutorial = tutorialsStarted?.isEmpty()
        ) { accepted ->
            stateModel.onWelcomePopupShown()
            if (accepted) {
                navController.navigate(StudyBibleTutorialRoutes.Tutorial.route) {
                    // Removing the popup from the back stack means that leaving the tutorial does
                    // not return to the popup.
                    popUpTo(StudyBibleTutorialRoutes.WelcomePopup.route) {
                        inclusive = true
                    }
                }
            } else {
                navController.popBackStack()
                onFinished()
            }
        }
    }
}
