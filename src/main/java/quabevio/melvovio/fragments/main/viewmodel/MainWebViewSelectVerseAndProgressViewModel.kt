/*
 * Holds the UI state for the main reading view's verse selection and progress display, built from
 * the shared main web view data flow. The same flow feeds the state model directly and, through
 * the reading progress repo, becomes the progress value. The click handler opens the verse chooser
 * at whichever document the view shows when it is clicked.
 */
package quabevio.melvovio.fragments.main.viewmodel

import android.content.Context

import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.ViewModel

import quabevio.melvovio.common.verseChooser.VerseChooserLauncher
import quabevio.melvovio.common.verseChooser.views.navigation.VerseChooserRoutes
import quabevio.melvovio.fragments.main.repo.ReadingProgressRepo
import quabevio.melvovio.fragments.main.stateModels.MainWebViewSelectVerseAndProgressStateModel
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewDataModel
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map

class MainWebViewSelectVerseAndProgressViewModel : ViewModel() {

    private val mainWebViewData: StateFlow<WebViewDataModel> = BibleWebViewRepo.mainWebViewData

    internal val readingProgressRepo = ReadingProgressRepo()

    val stateModel = MainWebViewSelectVerseAndProgressStateModel(
        mainWebViewData = mainWebViewData,
        progress = mainWebViewData.map {
            // Map is cold, so updateReadingProgress runs once per emission for each active
            // collector of progress, and never while nobody collects.
            readingProgressRepo.updateReadingProgress(it)
        },
        onVerseChooserClicked = ::verseChooserClicked
    )

    private fun verseChooserClicked(context: Context, offset: Offset, orientation: Int) {
        // Reads the flow's value at click time; without a verse location document the click does
        // nothing.
        val doc = BibleWebViewRepo.mainWebViewData.value.verseLocationWebViewData?.doc
        if (doc != null) {
            // The same window id, 1, goes into both the route arguments and launchedFromWindowId.
            VerseChooserLauncher().launchVerseChooser(
                startDestination = VerseChooserRoutes.VerseChooserPickerRoute.withArgs(1, doc.GetObjectId()),
                launchedFromWindowId = 1,
                verseChooserOffset = offset,
                orientation = orientation,
                context = context,
            )
        }
    }
}
