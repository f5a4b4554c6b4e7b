/*
 * Exposes a list of verse-of-the-day results loaded for the given timestamp and eight days,
 * together with a tap handler. Tapping a result pulls a dotted verse reference out of its url and
 * opens that location in the main reader's document. It then hides the toolbar and posts an event
 * to close the drawer. As a lifecycle observer, onResume reloads the list using the translation
 * stored in VOTDRepo, which may differ from the constructor's translationProductId. onResume runs
 * only if the view model is added as an observer to a lifecycle.
 */
package quabevio.melvovio.fragments.vvotd.viewModels

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.fragments.drawer.CloseDrawerEvent
import quabevio.melvovio.fragments.main.repo.MainToolbarRepo
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayResult
import quabevio.melvovio.fragments.vvotd.repo.VOTDRepo
import quabevio.melvovio.fragments.vvotd.stateModels.VOTDMainStateModel
import quabevio.melvovio.logging.CoreLogger

import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import unnamed.LibraryProduct
import unnamed.OtString

import java.util.regex.Pattern

class VOTDViewModel(
    translationProductId: Int,
    private val timestamp: Long,
    private val votdSource: String
) :
    ViewModel(), DefaultLifecycleObserver {

    /**
     * The number of days requested from getVOTDResults, both at construction and on every resume.
     */
    private val DAYS_TO_DISPLAY = 8

    /**
     * The first load uses the translationProductId passed in. Later loads use the repo's stored
     * translation.
     */
    private val _votdStateModel =
        MutableStateFlow(
            VOTDMainStateModel(
                VOTDRepo.getVOTDResults(timestamp, translationProductId, DAYS_TO_DISPLAY),
                ::onVOTDReadVerse
            )
        )
    val votdStateModel: StateFlow<VOTDMainStateModel> = _votdStateModel.asStateFlow()

    /**
     * Nothing happens when the url holds no reference. Any Throwable thrown while resolving or
     * opening the document is logged and reported, not rethrown.
     */
    private fun onVOTDReadVerse(votdResult: VerseOfTheDayResult) {
        val url = votdResult.url
        verseReferenceFromUrl(url)?.let { ref ->
            val locationToRead = otVerseLocation.fromString(OtString(ref))
            try {
                // Prefers the most recently opened product. The current document is used only when
                // this lookup returns null.
                val productId = otLibrary.getLastOpenedProductId()
                var document: LibraryProduct? =
                    otLibrary.getInstance().getDocument(productId)
                // Fall back to the current document when the last opened one is unavailable
                if (document == null) {
                    document = otLibrary.getInstance().currentDocument
                }

                // If neither document exists, nothing opens and nothing is logged.
                document?.let {

                    BibleWebViewRepo.openDocumentInMainWebView(it, locationToRead)
                    MainToolbarRepo().setToolbarVisibilityJavaCompat(false)
                    UXEventBus.getDefault().post(CloseDrawerEvent())
                }

            } catch (e: Throwable) {
                CoreLogger.LogMessage(e.stackTraceToString(), "VOTD", 4)
                CrashlyticsDelegate.logException(e)
            }
        }

    }

    private fun updateVOTDStateModel(
        votdContentResults: List<VerseOfTheDayResult>? = null
    ) {
        _votdStateModel.update { currentState ->
            currentState.copy(
                votdContentResults = votdContentResults ?: currentState.votdContentResults
            )
        }
    }

    /**
     * For a url of the matched scheme ending in /bible/43.3.16, this returns "43.3.16". find()
     * matches anywhere in the url. A reference with fewer than three dot-separated number groups
     * gives null.
     */
    private fun verseReferenceFromUrl(url: String): String? {
        val regex = "olivetree:\\/\\/bible\\/(\\d+\\.\\d+\\.\\d+)"
        val verse = Pattern.compile(regex).matcher(url)
        return if (verse.find() && verse.groupCount() > 0) {
            verse.group(1)
        } else {
            null
        }
    }

    /**
     * The translation is re-read so a change made in settings appears on return, while the
     * timestamp stays the one given at construction.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        val translation = VOTDRepo.getVOTDTranslation()
        updateVOTDStateModel(VOTDRepo.getVOTDResults(timestamp, translation, DAYS_TO_DISPLAY))
    }
}
