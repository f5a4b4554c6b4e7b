/*
 * Keeps the reader state and command streams for several WebView windows, keyed by the integer
 * window IDs 1, 2, 3 and 7. Each window has a MutableStateFlow of WebViewDataModel, which the
 * update functions replace with modified copies. Windows 1, 2 and 7 also have a replay-1
 * SharedFlow that carries events such as opening a document or a scroll notice. Functions that
 * take a window ID look up the matching flow and silently do nothing for an ID without one.
 * toggleRibbon reads the main window's state and the annotation manager, then writes the ribbon
 * flag back into the main window's state.
 */
package quabevio.melvovio.fragments.reader.repo

import androidx.compose.ui.layout.LayoutCoordinates

import quabevio.melvovio.fragments.main.util.MainViewBackHandler
import quabevio.melvovio.fragments.reader.models.dataModels.QuabeVioCoreInterface
import quabevio.melvovio.fragments.reader.models.dataModels.IWebViewEvents
import quabevio.melvovio.fragments.reader.models.dataModels.OpenDocumentInWebView
import quabevio.melvovio.fragments.reader.models.dataModels.VerseLocationWebViewData
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewDataModel
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewScrolled

import core.otBook.library.otLibrary
import core.otBook.util.otLocationRange
import core.otReader.webTextView.otWebTextViewManager

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import unnamed.OtString
import unnamed.AnnotationManager
import unnamed.HyperlinkTarget
import unnamed.ParsingFragment
import unnamed.ReadingLocation
import unnamed.TextSelection
import unnamed.LibraryProduct

/**
 * A Kotlin object, so every flow below is one process-wide instance shared by all collectors and
 * writers.
 */
object BibleWebViewRepo {
    // Main WebView (Holy Bible)
    private val _mainWebViewData = MutableStateFlow(
        WebViewDataModel(windowId = 1)
    )
    /**
     * Only the read-only view is public, so all writes go through the functions of this object.
     */
    val mainWebViewData: StateFlow<WebViewDataModel> = _mainWebViewData.asStateFlow()

    /**
     * With replay = 1, a collector that subscribes late still receives the most recent event. A
     * collector that resubscribes can therefore see the last open or scroll event again.
     */
    private val _mainWebViewEventBus = MutableSharedFlow<IWebViewEvents>(replay = 1)
    val mainWebViewEventBus: SharedFlow<IWebViewEvents> = _mainWebViewEventBus.asSharedFlow()

    // Related Content WebView
    private val _relatedContentWebViewData = MutableStateFlow(
        WebViewDataModel(windowId = 7)
    )
    val relatedContentWebViewData: StateFlow<WebViewDataModel> = _relatedContentWebViewData.asStateFlow()

    private val _relatedContentEventBus = MutableSharedFlow<IWebViewEvents>(replay = 1)
    val relatedContentEventBus: SharedFlow<IWebViewEvents> = _relatedContentEventBus.asSharedFlow()

    // Split WebView
    private val _splitWebViewData = MutableStateFlow(
        WebViewDataModel(windowId = 2)
    )
    val splitWebViewData: StateFlow<WebViewDataModel> = _splitWebViewData.asStateFlow()

    private val _splitWebViewEventBus = MutableSharedFlow<IWebViewEvents>(replay = 1)
    val splitWebViewEventBus: SharedFlow<IWebViewEvents> = _splitWebViewEventBus.asSharedFlow()

    // Popup WebView
    private val _popupWebViewData = MutableStateFlow(
        WebViewDataModel(windowId = 3)
    )
    val popupWebViewData: StateFlow<WebViewDataModel> = _popupWebViewData.asStateFlow()

    /** Get the MutableStateFlow for a specific window. Returns null for an unknown window ID. */
    private fun getWebViewDataModelForWindow(
        windowId: Int
    ): MutableStateFlow<WebViewDataModel>? {
        // This must stay in step with getWebViewEventBusForWindow, which maps the same IDs except
        // 3. Any other ID returns null, and callers treat null as a no-op.
        return when (windowId) {
            2 -> _splitWebViewData
            1 -> _mainWebViewData
            3 -> _popupWebViewData
            7 -> _relatedContentWebViewData
            else -> null
        }
    }

    fun updateWebViewLayoutCoordinates(
        layoutCoordinates: LayoutCoordinates,
        windowId: Int
    ) {
        val webViewDataModel = getWebViewDataModelForWindow(windowId)
        // MutableStateFlow.update retries a compare-and-set, so the copy lambda may run more than
        // once under contention and must stay free of side effects. An unknown window ID skips the
        // update.
        webViewDataModel?.update { current ->
            current.copy(layoutCoordinates = layoutCoordinates)
        }
    }

    fun updateReaderCoreInterface(
        readerCoreInterface: QuabeVioCoreInterface,
        windowId: Int
    ) {
        val webViewDataModel = getWebViewDataModelForWindow(windowId)
        webViewDataModel?.update { current ->
            current.copy(readerCoreInterface = readerCoreInterface)
        }
    }

    fun updateTextSelectionInfo(
        textSelectionInfo: TextSelection?,
        windowId: Int
    ) {
        val webViewDataModel = getWebViewDataModelForWindow(windowId)
        webViewDataModel?.update { current ->
            current.copy(textSelectionInfo = textSelectionInfo)
        }
    }

    fun updateVerseData(
        range: otLocationRange,
        doc: LibraryProduct,
        windowId: Int
    ) {
        val webViewDataModel = getWebViewDataModelForWindow(windowId)
        webViewDataModel?.update { current ->
            current.copy(
                verseLocationWebViewData = VerseLocationWebViewData(
                    locationRange = range,
                    doc = doc
                )
            )
        }
    }

    /**
     * This takes no window ID; the ribbon flag is only ever kept on the main window, window 1.
     */
    fun updateHasRibbon(hasRibbon: Boolean) {
        _mainWebViewData.update { current ->
            current.copy(hasRibbon = hasRibbon)
        }
    }

    fun updateIsStaticContent(isStaticContent: Boolean, windowId: Int) {
        val webViewDataModel = getWebViewDataModelForWindow(windowId)
        webViewDataModel?.update { current ->
            current.copy(isStaticContent = isStaticContent)
        }
    }

    fun updateVerseSelectionInfo(
        verseSelectionInfo: HyperlinkTarget?,
        windowId: Int
    ) {
        val webViewDataModel = getWebViewDataModelForWindow(windowId)
        webViewDataModel?.update { current ->
            current.copy(verseSelectionInfo = verseSelectionInfo)
        }
    }

    /** Reset the WebView data of a split, popup or related content window */
    fun cleanupWebViewDataForWindow(windowId: Int) {
        // This replaces the whole model with a new one that carries only the window ID, so layout
        // coordinates, core interface, selections and verse data all return to the model's
        // defaults. Window 1 and unknown IDs are left untouched, and the event buses keep their
        // last replayed event.
        when (windowId) {
            2 -> _splitWebViewData.value = WebViewDataModel(
                windowId = 2
            )
            3 -> _popupWebViewData.value = WebViewDataModel(
                windowId = 3
            )
            7 -> _relatedContentWebViewData.value = WebViewDataModel(
                windowId = 7
            )
        }
    }

    /** Get StateFlow for a specific window ID */
    fun getWebViewDataForWindowId(windowId: Int): StateFlow<WebViewDataModel>? {
        // This returns the private MutableStateFlow typed as StateFlow, so window 3 is included
        // here even though it has no event bus.
        return getWebViewDataModelForWindow(windowId)
    }

    /** Get SharedFlow event bus for a specific window ID */
    fun getWebViewEventBusForWindow(windowId: Int): SharedFlow<IWebViewEvents>? {
        // The popup window, 3, has no bus. Callers must handle null for it as well as for unknown
        // IDs.
        return when (windowId) {
            1 -> _mainWebViewEventBus
            2 -> _splitWebViewEventBus
            7 -> _relatedContentEventBus
            3 -> null // no event bus for the popup window
            else -> null
        }
    }

    /** Open document in the WebView of the given window */
    fun openDocumentForWindowId(doc: LibraryProduct?, bookRibbonRange: ReadingLocation?, windowId: Int) {
        // Window 3 and unknown IDs are ignored, so documents can't be opened in the popup through
        // this function.
        when (windowId) {
            1 -> openDocumentInMainWebView(doc = doc, bookRibbonRange = bookRibbonRange)
            2 -> openDocumentInSplitWebView(doc = doc, bookRibbonRange = bookRibbonRange)
            7 -> openDocumentInRelatedContentWebView(doc = doc, bookRibbonRange = bookRibbonRange)
        }
    }

    /**
     * Only the split (2) and related content (7) windows receive a WebViewScrolled event. The main
     * window and any other ID do nothing.
     */
    fun onWindowLinkScroll(windowId: Int) {
        when (windowId) {
            2 -> {
                _splitWebViewEventBus.tryEmit(WebViewScrolled())
            }
            7 -> {
                _relatedContentEventBus.tryEmit(WebViewScrolled())
            }
            else -> {}
        }
    }

    /** Open document in Main Bible WebView */
    fun openDocumentInMainWebView(doc: LibraryProduct?, bookRibbonRange: ReadingLocation?) {
        // lastViewFocus is set to the same number as the window ID before the event is emitted, so
        // back handling targets the window that just received the document.
        MainViewBackHandler.lastViewFocus = 1
        _mainWebViewEventBus.tryEmit(
            OpenDocumentInWebView(doc = doc, location = bookRibbonRange, parsingHistoryData = null)
        )
    }

    /** Open document in Related Content WebView */
    fun openDocumentInRelatedContentWebView(doc: LibraryProduct?, bookRibbonRange: ReadingLocation?) {
        MainViewBackHandler.lastViewFocus = 7
        _relatedContentEventBus.tryEmit(
            OpenDocumentInWebView(doc = doc, location = bookRibbonRange, parsingHistoryData = null)
        )
    }

    /** Open document in Split WebView */
    fun openDocumentInSplitWebView(doc: LibraryProduct?, bookRibbonRange: ReadingLocation?) {
        MainViewBackHandler.lastViewFocus = 2
        _splitWebViewEventBus.tryEmit(
            OpenDocumentInWebView(doc = doc, location = bookRibbonRange, parsingHistoryData = null)
        )
    }

    fun openParsingHistoryDataInSplitWebView(parsingHistoryData: ParsingFragment) {
        MainViewBackHandler.lastViewFocus = 2
        // The event carries only the parsing fragment; doc and location are null. This lets the
        // receiving side tell a parsing history open apart from a document open.
        _splitWebViewEventBus.tryEmit(
            OpenDocumentInWebView(doc = null, location = null, parsingHistoryData = parsingHistoryData)
        )
    }

    /**
     * Unlike the split variant, this leaves MainViewBackHandler.lastViewFocus unchanged.
     */
    fun openParsingHistoryDataInMainWebView(parsingHistoryData: ParsingFragment) {
        // No back handler here
        _mainWebViewEventBus.tryEmit(
            OpenDocumentInWebView(doc = null, location = null, parsingHistoryData = parsingHistoryData)
        )
    }

    fun toggleRibbon() {
        val annotationManager = AnnotationManager.getInstance()
        // Despite its name, hasRibbon holds the annotation found at the current selection of web
        // text view 1, or null if there is none. Its null-ness decides whether to add or remove a
        // ribbon.
        val hasRibbon = annotationManager.findAnnotationAtSelection(otWebTextViewManager.Instance().GetWebTextViewForID(1))
        if(hasRibbon == null) {
            // If the main window has no core interface yet, or no current range, the toggle does
            // nothing and the flag stays as it was.
            val sel = _mainWebViewData.value.readerCoreInterface?.GetCurrentLocationRange()
            if(sel != null) {
                val start = ReadingLocation.convertLocation(sel.start)
                val end = ReadingLocation.convertLocation(sel.end)
                // The anchor text comes from getBookRibbonTitle and can be an empty string when no
                // title can be derived.
                val anchorText = OtString(getBookRibbonTitle(sel))
                annotationManager.addNote(start, end, anchorText)
                updateHasRibbon(true)
            }
        }
        else {
            // An existing annotation is deleted rather than edited, so toggling twice adds a fresh
            // note at the current range.
            annotationManager.deleteAnnotation(hasRibbon)
            updateHasRibbon(false)
        }
    }

    private fun getBookRibbonTitle(
        bookRibbonRange: otLocationRange?
    ): String {
        // A null range, or either end failing to convert below, yields an empty title rather than
        // an error.
        if (bookRibbonRange == null) return ""

        val bookRibbonStartLocation = ReadingLocation.convertLocation(bookRibbonRange.start) ?: return ""
        val bookRibbonEndLocation = ReadingLocation.convertLocation(bookRibbonRange.end) ?: return ""

        val bookRibbonStartverseLocation = bookRibbonStartLocation.verseLocation
        val bookRibbonEndverseLocation = bookRibbonEndLocation.verseLocation
        val bookRibbonStartEPubLocation = bookRibbonStartLocation.physicalLocation
        // Verse locations at both ends take precedence. For example, display texts "A" and "B"
        // produce "A — B", joined by an em dash with spaces.
        return if (bookRibbonStartverseLocation != null && bookRibbonEndverseLocation != null) {
            val startBibleLocation = bookRibbonStartverseLocation.toDisplayString(false)
            val endBibleLocation = bookRibbonEndverseLocation.toDisplayString(false)

            String.format(
                "%s — %s",
                startBibleLocation.text,
                endBibleLocation.text
            )
        } else if (bookRibbonStartEPubLocation != null) {
            // Only the start's physical location is used here; the end is ignored. The title comes
            // from the document's annotations for that product ID, and it becomes "" when the
            // document, its annotations or a matching title is missing.
            val docId = bookRibbonStartEPubLocation.productId
            val document = otLibrary.getInstance().getDocumentInfo(docId)
            val annotation = document?.annotations
            annotation?.findTitleForLocation(bookRibbonStartEPubLocation) ?: ""
        } else {
            // This is reached when the start has no physical location and the verse locations are
            // incomplete.
            return ""
        }
    }

}
