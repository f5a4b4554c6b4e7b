/*
 * Drives a popup that copies or shares a verse range from the document open in one reader window.
 * Construction looks up that window's web view data to get the document. It then seeds a single
 * StateFlow of CopyVerseStateModel from two stored settings and hands the UI callbacks that point
 * at this view model's private methods. Each user action moves the end verse or flips a toggle,
 * then rebuilds the range title and the text through CopyRepo. Each rebuild is pushed as a copied
 * state. Copy or share puts the text on the clipboard, may open a share intent, and closes the
 * main popup.
 */
package quabevio.melvovio.fragments.copy.viewModels

import androidx.lifecycle.ViewModel

import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.repo.AnnotationsUtil
import quabevio.melvovio.fragments.copy.repo.CopyRepo
import quabevio.melvovio.fragments.copy.stateModels.CopyVerseStateModel
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewDataModel
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.ShareUtils
import quabevio.melvovio.util.TextUtils

import core.otBook.location.otVerseLocation
import core.otFoundation.analytics.AnalyticsParam

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import unnamed.LibraryProduct
import unnamed.SettingsManager

/**
 * The start verse stays fixed while the range buttons move the end verse object in place with Next
 * and Previous.
 */
class CopyVerseViewModel constructor(launchedFromWindowId: Int, private val isSharingVerse: Boolean, private val startVerseLocation: otVerseLocation?, private var endVerseLocation: otVerseLocation?) : ViewModel() {
    val repo = CopyRepo()
    val webViewData = BibleWebViewRepo.getWebViewDataForWindowId(launchedFromWindowId)
    /**
     * Null when the window has no web view data or reader. In that case the range name is empty
     * and the content request gets -1 as the object id.
     */
    private val doc: LibraryProduct? = webViewData?.value?.readerCoreInterface?.GetDocument()
    /**
     * Separate analytics contexts let copy and share events be counted apart.
     */
    private val analyticsContextKey = if (isSharingVerse) "share_verse_popup" else "copy_verse_popup"
    /**
     * Starts at 1 and moves by one on each range step. It is only reported with the copy or share
     * event.
     */
    private var verseCount = 1
    /**
     * verseContent starts empty because getVerseContentText reads _copyStateModel.value, which
     * does not exist until this initializer finishes. verseRange can be computed here because doc
     * and the locations are initialized above.
     */
    private val _copyStateModel = MutableStateFlow(
        CopyVerseStateModel(
            isSharingVerse = isSharingVerse,
            verseRange = getVerseRangeName(),
            verseContent = "",
            includeVerseNumbers = SettingsManager.getInstance().readBool(1292, false),
            includeTranslation = SettingsManager.getInstance().readBool(1293, false),
            decreaseVerseRangeEnabled = false,
            onToggleVerseNumbersIncluded = ::onToggleVerseNumbersIncluded,
            onToggleTranslationIncluded = ::onToggleTranslationIncluded,
            onIncreaseVerseRange = ::increaseVerseRange,
            onDecreaseVerseRange = ::decreaseVerseRange,
            onCopyOrShare = ::onCopyOrShare
        )
    )
    val copyStateModel: StateFlow<CopyVerseStateModel> = _copyStateModel.asStateFlow()

    init {
        // Runs after _copyStateModel exists, so the content can use the stored toggle flags.
        updateStateModel(verseContent = getVerseContentText())
    }

    /**
     * Builds the share title. A lone or null start verse gives the single-verse form, and a range
     * gives "start — end". On any throwable it logs to Crashlytics and returns the start verse if
     * that was already formatted, otherwise an empty string.
     */
    private fun createTitle(): String {
        // Falls back to the start verse alone when the end verse cannot be formatted
        var fallbackTitle = ""
        return try {
            if (startVerseLocation == null || (startVerseLocation.IsEqual(endVerseLocation))) {
                startVerseLocation?.toDisplayString(true).toString()
            } else {
                val startVerse = startVerseLocation.toDisplayString(false).toString()
                fallbackTitle = startVerse
                // A null end verse throws here and is caught below, which yields the start-only
                // title.
                val finalVerseLoc = endVerseLocation!!.toDisplayString(false).toString()
                String.format("%s \u2014 %s", startVerse, finalVerseLoc)
            }
        } catch (throwable: Throwable) {
            CrashlyticsDelegate.logException(throwable)
            fallbackTitle
        }
    }

    /**
     * Shrinks the range only while the end differs from the start. For example, start 3:16 and end
     * 3:18 becomes end 3:17 with the count one lower. If start and end already match, it only
     * disables the decrease control.
     */
    private fun decreaseVerseRange() {
        if (startVerseLocation != null && !startVerseLocation.IsEqual(endVerseLocation)) {
            AnalyticsDelegate.logEvent(analyticsContextKey, "decreased_verse_range")
            endVerseLocation?.Previous()
            verseCount--
            if (startVerseLocation.IsEqual(endVerseLocation)) {
                // Reaching the start verse turns the control off so the range cannot drop below
                // one verse.
                updateStateModel(decreaseVerseRangeEnabled = false)
            }
            updateStateModel(
                verseRange = getVerseRangeName(),
                verseContent = getVerseContentText(),
            )
        } else {
            updateStateModel(decreaseVerseRangeEnabled = false)
        }
    }

    /**
     * Reads the toggle flags from the current state, so callers must store a new flag before
     * calling this.
     */
    private fun getVerseContentText(): String {
        return repo.getVerseContentText(
            doc?.GetObjectId() ?: -1,
            startVerseLocation,
            endVerseLocation,
            _copyStateModel.value.includeVerseNumbers,
            _copyStateModel.value.includeTranslation,
            isSharingVerse,
        )
    }

    /**
     * Empty unless the document and both ends are present.
     */
    private fun getVerseRangeName() = if (doc != null && startVerseLocation != null && endVerseLocation != null) AnnotationsUtil.getAnnotationTitleForVerseBased(doc, startVerseLocation, endVerseLocation!!, true) else ""

    /**
     * Extends the end by one verse in place, then refreshes the title and text. The decrease
     * control is enabled once start and end differ.
     */
    private fun increaseVerseRange() {
        AnalyticsDelegate.logEvent(analyticsContextKey, "increased_verse_range")
        endVerseLocation?.Next()
        verseCount++
        updateStateModel(verseRange = getVerseRangeName(), verseContent = getVerseContentText())
        if (startVerseLocation != null && !startVerseLocation.IsEqual(endVerseLocation)) {
            updateStateModel(decreaseVerseRangeEnabled = true)
        }
    }

    /**
     * Copies the text to the clipboard in both modes. Share mode also needs both ends and the
     * document before it builds a share intent with the title.
     */
    private fun onCopyOrShare() {
        if (isSharingVerse) {
            AnalyticsDelegate.logEvent(analyticsContextKey, "share_text", AnalyticsParam("verse_count", verseCount))
        } else {
            AnalyticsDelegate.logEvent(analyticsContextKey, "copy_text", AnalyticsParam("verse_count", verseCount))
        }
        // trimIndent removes common leading indentation and blank first and last lines.
        val tempCopy = getVerseContentText().trimIndent()
        val mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
        TextUtils.copyToClipboard(mainActivity, tempCopy)
        // Local copies let the nullable var endVerseLocation smart-cast to non-null for the call.
        val startLoc = startVerseLocation
        val endLoc = endVerseLocation
        if (isSharingVerse && startLoc != null && endLoc != null && doc != null) {
            ShareUtils.createShareIntent(
                mainActivity!!,
                doc,
                false,
                startLoc,
                endLoc,
                createTitle(),
                tempCopy
            )
        }
        // Closes whether or not a share intent was created.
        MainViewPopupRepo.closeMainViewPopup()
    }

    /**
     * The flag is stored first so that getVerseContentText sees the new value.
     */
    private fun onToggleTranslationIncluded(includeTranslation: Boolean) {
        updateStateModel(includeTranslation = includeTranslation)
        updateStateModel(verseContent = getVerseContentText())
    }

    /**
     * Same order as the translation toggle: store the flag, then rebuild the text.
     */
    private fun onToggleVerseNumbersIncluded(includeVerseNumbers: Boolean) {
        updateStateModel(includeVerseNumbers = includeVerseNumbers)
        updateStateModel(verseContent = getVerseContentText())
    }

    /**
     * A null argument keeps the current value, so no field can be cleared through this. update
     * applies the copy atomically to the flow.
     */
    private fun updateStateModel(
        verseRange: String? = null,
        verseContent: String? = null,
        includeVerseNumbers: Boolean? = null,
        includeTranslation: Boolean? = null,
        decreaseVerseRangeEnabled: Boolean? = null,
    ) {
        _copyStateModel.update {
            it.copy(
                verseRange = verseRange ?: it.verseRange,
                verseContent = verseContent ?: it.verseContent,
                includeVerseNumbers = includeVerseNumbers ?: it.includeVerseNumbers,
                includeTranslation = includeTranslation ?: it.includeTranslation,
                decreaseVerseRangeEnabled = decreaseVerseRangeEnabled ?: it.decreaseVerseRangeEnabled
            )
        }
    }
}
