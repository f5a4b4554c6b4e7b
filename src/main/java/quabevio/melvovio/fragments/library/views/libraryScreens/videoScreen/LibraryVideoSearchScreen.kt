/*
 * Shows a search screen for library videos. The search bar in the top bar sends typed text to the
 * state model, and the collected search text decides what the body shows. With a non-blank term,
 * the body lists the matching tracks or, when there are none, centers a no-results message. A
 * loading spinner is drawn over either one while the model reports loading. Both system back and
 * the search bar's back pop the library navigation stack.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.OTSearchBar
import quabevio.melvovio.fragments.library.stateModels.LibraryVideoSearchScreenStateModel
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun LibraryVideoSearchScreen(
    searchStateModel: LibraryVideoSearchScreenStateModel,
    libraryNavController: NavHostController
) {
    // back button handling
    BackHandler {
        libraryNavController.popBackStack()
    }

    // Collection pauses while the screen is below the started lifecycle state, and reading value
    // during composition recomposes the screen on each new term.
    val searchTerm = searchStateModel.searchText.collectAsStateWithLifecycle()

    Scaffold(
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
        topBar = {
            OTSearchBar(
                searchPlaceHolder = stringResource(R.string.search),
                text = searchTerm.value,
                textChanged = searchStateModel.onSearchTextChanged,
                onBackPressed = { libraryNavController.popBackStack() }
            )
        }
    ) { padding ->

        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(padding), contentAlignment = Alignment.TopStart) {

            // A blank term, whether empty or only whitespace, shows neither the list nor the
            // message, whatever tracks holds.
            if (searchTerm.value.isNotBlank() && searchStateModel.tracks.isNotEmpty()) {
                LibraryVideoTracksList(
                    tracks = searchStateModel.tracks,
                    onPlayVideo = searchStateModel.onPlayVideo
                )
            } else if (searchTerm.value.isNotBlank() && searchStateModel.tracks.isEmpty()) {
                // The resource is a format pattern that gets the current term as its single
                // argument.
                val noResultsText = String.format(
                    stringResource(R.string.library_search_no_results_for_term), searchTerm.value
                )
                NoContentText(text = noResultsText, modifier = androidx.compose.ui.Modifier.align(
                    androidx.compose.ui.Alignment.Center)
                )
            }
            // This is checked apart from the branches above, so the spinner is drawn inside the
            // same Box on top of the list or the message.
            if (searchStateModel.loading) {
                LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
            }

        }
    }

}

/**
 * Centered 18sp text in the theme's contrast color, used here only for the no-results message.
 */
@Composable
private fun NoContentText(text: String, modifier: Modifier = Modifier) {
    androidx.compose.material3.Text(
        text = text,
        modifier = modifier,
        color = QuabeVioTheme.colors.otBlackOrWhite,
        fontSize = 18.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        textAlign = TextAlign.Center
    )
}
