/*
 * Creates a highlight annotation from the reader window's current selection as soon as the view
 * model is built, then lets a screen adjust that annotation through callbacks held in a single
 * state flow. The init block reads the document, selected text and verse positions from the
 * window's web view data and creates the annotation with no highlighter. It then clears the
 * selection and seeds the state model. Each callback in the state model routes back into a method
 * here that moves the end verse, recolours or replaces the annotation, or deletes it, and every
 * change is published through updateStateModel or a direct copy. As a lifecycle observer, onResume
 * refreshes the highlighter list and, after a reload request, reads the label back from the
 * annotation.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationCreateHighlightStateModel
import quabevio.melvovio.fragments.annotations.models.stateModels.EventType
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.annotations.repo.AnnotationsUtil
import quabevio.melvovio.fragments.annotations.repo.CategoryRepo
import quabevio.melvovio.fragments.annotations.repo.HighlighterRepo
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewDataModel
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum
import quabevio.melvovio.fragments.split.repo.SplitWindowRepo
import quabevio.melvovio.logging.CoreLogger

import core.otBook.location.otVerseLocation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import unnamed.Annotation
import unnamed.Highlighter
import unnamed.OtString
import unnamed.LibraryProduct
import unnamed.UserTagsTable

/**
 * highlightIdsForSelection holds the ids of highlights that already cover the selection; when it
 * is non-empty, the screen is told to offer deleting one of them.
 */
class AnnotationCreateHighlightViewModel(launchedFromWindowId: Int, private val highlightIdsForSelection: LongArray) :
    ViewModel(), DefaultLifecycleObserver {

    /**
     * Once the user types a label, this stays true for the life of the view model, and later range
     * changes update only verseLabel, never highlightName.
     */
    private var hasEditedLabel = false
    val webViewData: StateFlow<WebViewDataModel>?

    private val doc: LibraryProduct?
    private val isVerseHyperlinkHighlight: Boolean
    /**
     * The verse locations are null unless the document has verse data; increaseVerseRange and
     * decreaseVerseRange call Next and Previous on the end object without reassigning it.
     */
    private val selectedText: OtString?
    private val startVerseLocation: otVerseLocation?
    private val endVerseLocation: otVerseLocation?
    private var annotation: Annotation?

    private val _createStateModel: MutableStateFlow<AnnotationCreateHighlightStateModel>
    val createStateModel: StateFlow<AnnotationCreateHighlightStateModel>

    init {
        // A missing window gives null here, and every read below is null-safe, so doc, the text
        // and both locations all end up null.
        webViewData = BibleWebViewRepo.getWebViewDataForWindowId(launchedFromWindowId)
        doc = webViewData?.value?.readerCoreInterface?.GetDocument()
        // The presence of verseSelectionInfo alone selects hyperlink mode for the rest of the view
        // model.
        isVerseHyperlinkHighlight = webViewData?.value?.verseSelectionInfo != null
        selectedText = webViewData?.value?.readerCoreInterface?.GetSelectedText()
        startVerseLocation = if (doc?.HasVerseData() == true) {
            webViewData?.value?.readerCoreInterface?.GetSelectedStartPosition()?.getVerseLocation()
        } else {
            null
        }
        endVerseLocation = if (doc?.HasVerseData() == true) {
            webViewData?.value?.readerCoreInterface?.GetSelectedEndPosition()?.getVerseLocation()
        } else {
            null
        }
        // The annotation must be created before the selection is cleared, because
        // createAnnotationHighlight reads the selected start and end positions again.
        annotation = createAnnotationHighlight()

        // The clear is launched as a coroutine after the selection has been captured, so it cannot
        // empty the positions read above.
        viewModelScope.launch(Dispatchers.Main) {
            BibleWebViewRepo.getWebViewDataForWindowId(launchedFromWindowId)?.value?.readerCoreInterface?.ClearSelection()
        }
        // highlightName and verseLabel start from the same computed title, and decreasing starts
        // disabled until increaseVerseRange widens the range; note editing and text styling share
        // one handler.
        _createStateModel = MutableStateFlow(AnnotationCreateHighlightStateModel(
            annotation = annotation,
            highlightName = getHighlightName(),
            highlighters = HighlighterRepo.getAllHighlighters(),
            isVerseHyperlinkHighlight = isVerseHyperlinkHighlight,
            verseLabel = getHighlightName(),
            decreaseVerseRangeEnabled = false,
            showDeletePreviousHighlight = highlightIdsForSelection.isNotEmpty(),
            updateHighlightName = { newLabel ->
                hasEditedLabel = true
                updateStateModel(highlightName = newLabel)
            },
            increaseVerseRange = ::increaseVerseRange,
            decreaseVerseRange = ::decreaseVerseRange,
            onHighlighterChosen = ::onHighlighterChosen,
            onCancelCreation = ::onCancelHighlightCreation,
            onDeletePreviousHighlight = ::onDeletePreviousHighlight,
            mapVerse = ::mapVerse,
            onNavigateToNoteEdit = ::onNavigateToAnnotationScreen,
            onNavigateToTextStyle = ::onNavigateToAnnotationScreen,
            postValueToEventFlow = ::postValueToEventFlow,
            ))

        createStateModel = _createStateModel.asStateFlow()
    }

    /**
     * A verse hyperlink needs a verse-data document, the hyperlink flag and both verse locations;
     * otherwise the raw selection positions are used. Any exception is logged and gives null, so
     * the callbacks that use annotation?.let then do nothing.
     */
    private fun createAnnotationHighlight(): Annotation? {
        return try {
            if (doc != null && doc.HasVerseData() && isVerseHyperlinkHighlight && startVerseLocation != null && endVerseLocation != null) {
                // Create hyperlink.
                AnnotationsRepo.createHighlightForVerseHyperlink(
                    startVerseLocation = startVerseLocation,
                    endVerseLocation = endVerseLocation,
                    title = getHighlightName(),
                    highlighter = null,
                    doc = doc,
                )
            } else {
                // Create highlight for the text selection.
                val startSelectionInfo = webViewData?.value?.readerCoreInterface?.GetSelectedStartPosition()
                val endSelectionInfo = webViewData?.value?.readerCoreInterface?.GetSelectedEndPosition()

                if (startSelectionInfo != null && endSelectionInfo != null && doc != null) {
                    AnnotationsRepo.createHighlightForTextSelection(
                        startLocation = startSelectionInfo,
                        endLocation = endSelectionInfo,
                        title = getHighlightName(),
                        highlighter = null,
                        doc = doc,
                    )
                } else {
                    null
                }

            }
        } catch (e: Exception) {
            // A missing exception message is logged as an empty string.
            CoreLogger.LogError(e.message ?: "", "create_highlight")
            null
        }
    }
    /**
     * There are three cases. Without verse data, the title comes from the selected text and
     * includes a book abbreviation. A hyperlink uses the verse range without an abbreviation. A
     * plain verse selection uses the range with an abbreviation. A null doc or a missing location
     * yields an empty string.
     */
    private fun getHighlightName(): String {
        return (if (doc == null || !doc.HasVerseData()) {
            doc?.let {
                AnnotationsUtil.getAnnotationTitleForTextSelection(doc = it, selectedText = selectedText, addBookAbbreviation = true)
            }
        } else if (isVerseHyperlinkHighlight) {
            if (doc != null && startVerseLocation != null && endVerseLocation != null) {
                AnnotationsUtil.getAnnotationTitleForVerseBased(doc = doc, startVerseLocation = startVerseLocation, endVerseLocation = endVerseLocation, addBookAbbreviation = false)
            } else {
                ""
            }
        } else {
            if (doc != null && startVerseLocation != null && endVerseLocation != null) {
                AnnotationsUtil.getAnnotationTitleForVerseBased(doc = doc, startVerseLocation = startVerseLocation, endVerseLocation = endVerseLocation, addBookAbbreviation = true)
            } else {
                ""
            }
        }) ?: ""
    }

    // Increase verse range and update title for that range.
    internal fun increaseVerseRange() {
        // With a null end location nothing moves, but the title is still recomputed and published.
        endVerseLocation?.Next()
        val title = getHighlightName()
        // A label the user typed is kept; only the verse label follows the new range.
        if (!hasEditedLabel) {
            updateStateModel(highlightName = title)
        }
        updateStateModel(verseLabel = title)

        // A null start returns before this check; otherwise a start that differs from the end
        // means the range spans more than one verse, so decreasing is enabled.
        if (!(startVerseLocation?.IsEqual(endVerseLocation) ?: return)) {
            updateStateModel(decreaseVerseRangeEnabled = true)
        }
    }

    // Decrease verse range and update title for that range.
    internal fun decreaseVerseRange() {
        // A null start gives null rather than false here, so it takes the else branch and disables
        // decreasing.
        if (startVerseLocation?.IsEqual(endVerseLocation) == false) {
            endVerseLocation?.Previous()

            // For example, with start at verse 3 and end at verse 4, Previous moves the end to
            // verse 3; the two are now equal, so the decrease control is switched off.
            if (startVerseLocation.IsEqual(endVerseLocation)) {
                updateStateModel(decreaseVerseRangeEnabled = false)
            }

            val title = getHighlightName()
            if (!hasEditedLabel) {
                updateStateModel(highlightName = title)
            }
            updateStateModel(verseLabel = title)
        } else {
            updateStateModel(decreaseVerseRangeEnabled = false)
        }
    }

    // Overwrite highlighter color for this annotation with the newly chosen value and update title.
    // Or create a new annotation if it is a hyperlink, copy over the tags and category of the original annotation, and then delete the original.
    internal fun onHighlighterChosen(highlighter: Highlighter) {
        // A blank typed name falls back to the computed title.
        val highlightingName = if (createStateModel.value.highlightName.isBlank()) {
            getHighlightName()
        } else {
            createStateModel.value.highlightName
        }
        // The first hyperlink annotation was created with no highlighter, so a new one is built
        // with the chosen highlighter. The original's linked tags and category move to it, then
        // the original is deleted, and both the field and the state's annotation point to the
        // replacement.
        if (isVerseHyperlinkHighlight && startVerseLocation != null && endVerseLocation != null && doc != null) {
            val hyperlinkAnnotation = AnnotationsRepo.createHighlightForVerseHyperlink(
                startVerseLocation = startVerseLocation,
                endVerseLocation = endVerseLocation,
                title = highlightingName,
                highlighter = highlighter,
                doc = doc,
            )
            annotation?.let { original ->
                @Suppress("UNCHECKED_CAST")
                for (linkedObject in original.getLinkedObjects().items as ArrayList<UserTagsTable>) {
                    hyperlinkAnnotation.linkHighlight(linkedObject)
                }
            }
            annotation?.getColor()?.let { category ->
                CategoryRepo.changeAnnotationCategoryParent(category, hyperlinkAnnotation)
            }
            annotation?.let { AnnotationsRepo.deleteAnnotation(it) }
            annotation = hyperlinkAnnotation
            _createStateModel.update { it.copy(annotation = hyperlinkAnnotation) }
        } else if (!isVerseHyperlinkHighlight) {
            annotation?.let {
                HighlighterRepo.setNewHighlighterForAnnotation(it, highlighter)
                AnnotationsRepo.updateAnnotationTitle(it, highlightingName)
            }
        }
    }

    // Delete created annotation if highlight creation is cancelled.
    internal fun onCancelHighlightCreation() {
        if (annotation != null) {
            annotation?.let { AnnotationsRepo.deleteAnnotation(it) }
        }
    }

    // Delete the first highlight that already covered the selection.
    internal fun onDeletePreviousHighlight() {
        // Only the first covering highlight is removed; any other ids in the array stay, and an id
        // with no stored annotation is ignored.
        val highlightId = highlightIdsForSelection.firstOrNull()
        if (highlightId != null) {
            val previousAnnotation = AnnotationsRepo.getOtAnnotationForOtAnnotationId(highlightId)
            if (previousAnnotation != null)
                AnnotationsRepo.deleteAnnotation(previousAnnotation)
        }
    }

    // The maps of the selected verses are in the resource guide, which shows the related content
    // of the reader's location: the split window opens on it.
    internal fun mapVerse() {
        // A fresh SplitWindowRepo is made for each call; the tab is set before the window is
        // opened, so it opens on the resource guide.
        val splitWindowRepo = SplitWindowRepo()
        splitWindowRepo.setSplitWindowTabJavaCompat(SplitWindowTabsEnum.RESOURCE_GUIDE)
        splitWindowRepo.openSplitWindowJavaCompat("map_verse")
    }

    // Keeps the label typed so far on the annotation, then lets the screen navigate; without an
    // annotation there is nothing to carry on, so no navigation happens.
    internal fun onNavigateToAnnotationScreen(navigate: () -> Unit) {
        annotation?.let {
            AnnotationsRepo.updateAnnotationTitle(it, createStateModel.value.highlightName)
            navigate()
        }
    }

    /**
     * Set by postValueToEventFlow and consumed by onResume, so the reload runs at most once per
     * request.
     */
    private var reloadAnnotationRequested = false

    /**
     * Only the request is recorded here; the annotation is read when the screen resumes.
     */
    internal fun postValueToEventFlow(eventType: EventType) {
        when (eventType) {
            EventType.RELOAD_ANNOTATION_REQUESTED -> reloadAnnotationRequested = true
        }
    }

    /**
     * A null argument means keep the current value, so callers pass only the fields they change,
     * and no field can be set to null through this method.
     */
    private fun updateStateModel(highlightName: String? = null, highlighters: List<Highlighter>? = null, verseLabel: String? = null, decreaseVerseRangeEnabled: Boolean? = null) {
        _createStateModel.update { state: AnnotationCreateHighlightStateModel ->
            state.copy(
                highlightName = highlightName ?: state.highlightName,
                highlighters = highlighters ?: state.highlighters,
                verseLabel = verseLabel ?: state.verseLabel,
                decreaseVerseRangeEnabled = decreaseVerseRangeEnabled ?: state.decreaseVerseRangeEnabled
            )
        }
    }

    /**
     * The highlighter list is fetched again on every resume, so the state always matches the repo.
     */
    override fun onResume(owner: LifecycleOwner) {
        val highlighters = HighlighterRepo.getAllHighlighters()
        updateStateModel(highlighters = highlighters)
        // The screen left for an editor that may have changed the annotation: its label is read
        // back from it.
        if (reloadAnnotationRequested) {
            // The flag is cleared before the read, so a single request triggers a single reload; a
            // null title leaves the current name in place.
            reloadAnnotationRequested = false
            annotation?.getTitle()?.value?.let { updateStateModel(highlightName = it) }
        }
    }
}
