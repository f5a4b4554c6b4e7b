/*
 * Connects a Quill rich-text editor running in a WebView to one stored annotation. It loads the
 * note, replays the note's stored formatting into Quill, and saves every delta Quill reports back
 * as attributed content. Four StateFlows (editor, Quill layout, toolbar and purchase) carry
 * immutable models, and the lambdas inside them send UI actions back into the view model; each
 * update helper replaces only the fields it is given as non-null. Kotlin reaches JavaScript
 * through callJSMethod on the main dispatcher, and JavaScript answers through the
 * QuillJavascriptInterface callbacks. Saving is blocked until the format replay finishes, is
 * ordered by a mutex-guarded sequence number, and is paused while verse and outward-link markup is
 * applied.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import android.util.Log
import android.webkit.ValueCallback
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.events.AnnotationsEventBus
import quabevio.melvovio.fragments.annotations.events.CloseAnnotations
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationCreationEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.EnhancedNotesPurchaseStateEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.NoteEditFontFamilyEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.NoteEditHeaderEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.OutwardLink
import quabevio.melvovio.fragments.annotations.models.dataModels.OutwardLinkParserDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.QuillJavascriptInterface
import quabevio.melvovio.fragments.annotations.models.dataModels.VerseParserDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.VerseReferenceFound
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorPurchaseStateModel
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorToolbarStateModel
import quabevio.melvovio.fragments.annotations.models.stateModels.QuillEditorStateModel
import quabevio.melvovio.fragments.annotations.repo.AnnotationPreferences
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.annotations.repo.AttributedStringConverter
import quabevio.melvovio.fragments.annotations.repo.EnhancedNotesCoreNotificationListener
import quabevio.melvovio.fragments.annotations.repo.EnhancedNotesPurchaseRepo
import quabevio.melvovio.fragments.annotations.repo.NoteIconsRepo
import quabevio.melvovio.fragments.annotations.repo.OutwardLinkRepo
import quabevio.melvovio.fragments.annotations.repo.VerseNoteParser
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.split.repo.SplitWindowRepo
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.EventPurchase
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.TextUtils
import core.otBook.location.otVerseLocation
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.attributedStrings.otAttributedString
import core.otFoundation.attributedStrings.otAttributedStringProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.apache.commons.text.StringEscapeUtils
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger
import unnamed.CalendarDate
import unnamed.DownloadManager2
import unnamed.IndexedSequence
import unnamed.SettingsManager

/**
 * The constructor values pick or create the annotation item. annotationId is reused when the note
 * is opened in the split window, and containingWindowEnum decides whether onResume may reload
 * Quill.
 */
class NoteEditorViewModel(
    val annotationId: Long,
    val categoryId: Long,
    val tagId: Long,
    creationEnumOrdinal: Int,
    creatingFromWindow: Long,
    val containingWindowEnum: ContainingWindowEnum
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * A mutable local copy of the feature flag. The user can flip it in onEnableFormattingToggled,
     * and getEnhancedNotesPurchaseData overwrites it whenever the repo reports a different value.
     * It also decides whether the clipboard is read and written as HTML or as plain text.
     */
    private var enhancedNotesEnabled = EnhancedNotesPurchaseRepo
        .hasEnhancedNotesFeature()

    /**
     * Core notifications re-read the purchase data through this listener. It is registered in init
     * and unregistered in onCleared.
     */
    private val enhancedNotesCoreNotificationListener = EnhancedNotesCoreNotificationListener {
        getEnhancedNotesPurchaseData()
    }

    /**
     * Fetched or created once, at construction. It is a var because updateAnnotationLabel swaps in
     * the refreshed item after a title change, and all later calls read that newer item.
     */
    private var annotation =
        AnnotationsRepo.getOrCreateAnnotationItemForOtAnnotationId(
            annotationId,
            categoryId,
            tagId,
            AnnotationCreationEnum.getEnumFromOrdinal(creationEnumOrdinal),
            creatingFromWindow
        )

    /**
     * The lambdas are positional, so their order must match the parameter order of
     * QuillJavascriptInterface. Each one forwards a JavaScript event into the matching method
     * below.
     */
    private val quillJavascriptInterface = QuillJavascriptInterface(
        { quillFinishedLoading() },
        { contents, seqId -> deltasChanged(contents, seqId) },
        { formats ->
            updateCurrentFormats(formats)
        },
        { onEditorInFocus() },
        { left, right, top, bottom ->
            updateTextSelectionRect(left, right, top, bottom)
        },
        {
            // When the selection is cleared on the JavaScript side, only the context-menu flag is
            // hidden; the stored selection rectangle is kept.
            updateQuillEditorStateModel(showTextSelectionContextMenu = false)
        },
        { action -> shortcutKeyCalled(action) },
        { id, left, right, top, bottom -> verseLinkClicked(id, left, right, top, bottom) },
        { url -> outwardLinkClicked(url) },
        { left, right, top, bottom -> newCursorBounds(left, right, top, bottom) },
        { newHeight -> updateContainerHeight(newHeight) })

    /**
     * Collects the verses found by parseNotes and turns each one into a setVerseLink call at once.
     * Its versesFound list is read later by onEditorInFocus to strip the links again and by
     * verseLinkClicked to resolve an id to a location.
     */
    private val verseParserDelegate = VerseParserDelegate { verse ->
        onVerseFound(verse)
    }

    /**
     * Receives the outward links found by parseOutwardLinks; each one becomes a setOutwardLink
     * call. onEditorInFocus removes these links again using the list stored here.
     */
    private val outwardLinkParserDelegate = OutwardLinkParserDelegate { link ->
        onOutwardLinkFound(link)
    }

    /**
     * Holds the latest converted Quill content. It is written inside the mutex in deltasChanged,
     * together with the save.
     */
    private var _attrString: otAttributedString? = null
    /**
     * The style JSON taken in onPause. onResume compares it with the current style to decide
     * whether a split-window editor must be reloaded.
     */
    private var _pastAttrContent: String? = null
    /**
     * The highest delta sequence id accepted so far. onQuillEditorIsBeingCreated resets it to 0 so
     * a new editor's counter is accepted again; if the old editor had reached 57, every new delta
     * up to 57 would otherwise be dropped.
     */
    private var _seqId = 0
    /**
     * Serializes the compare-and-set of _seqId and the save that follows, since each delta is
     * handled in its own IO coroutine.
     */
    private val _seqMutex = Mutex()
    /**
     * Stays false until the format replay in quillFinishedLoading has been answered in full.
     * Deltas that arrive while it is false are not saved, so the replay itself is never written
     * back as an edit.
     */
    private var _quillInitialized = false
    /**
     * Set at the end of onCleared. quillFinishedLoading and performFormatBatchCalls check it, so
     * no new replay or batch starts after the view model is cleared.
     */
    private var isViewModelCleared = false
    /**
     * Captured once at construction, before any edit is saved, and written back onto the
     * annotation in onCleared.
     */
    private val unknownProperties: IndexedSequence? =
        AnnotationsRepo.getAttributedContentUnknownProperties(annotation.otAnnotation)

    /**
     * Starts with loading = true until the replay's initOperation clears it. baseSize 0 and the
     * default font family are replaced by setFontForEditor during init.
     */
    private val _noteEditorStateModel = MutableStateFlow(
        NoteEditorStateModel(containingWindowEnum = containingWindowEnum,
            enhancedNotesEnabled = enhancedNotesEnabled,
            annotation = annotation,
            verseLocation = annotation.otAnnotation.firstLocation?.verseLocation,
            editorIsFocused = false,
            showEditLabelDialog = false,
            showDownloadDialog = false,
            loading = true,
            baseSize = 0,
            fontFamilyEnum = NoteEditFontFamilyEnum.SOURCE_SANS_PRO,
            overCharLimit = 0,
            showBibleWebView = false,
            verseLinkRect = Rect(0.0f, 0.0f, 0.0f, 0.0f),
            verseLinkLoc = null,
            showOutwardLinkIntent = false,
            outwardUrlLink = "",

            toggleEnhancedNotesEnabled = {
                onEnableFormattingToggled()
            },

            clearEditorFocus = {
                clearEditorFocus()
            },

            onEditorInFocus = {
                onEditorInFocus()
            },

            onQuillEditorIsBeingCreated = {
                onQuillEditorIsBeingCreated()
            },

            onBibleWebViewShown = {
                updateNoteEditorStateModel(showBibleWebView = false)
            },

            onOutwardUrlLinkShown = {
                updateNoteEditorStateModel(showOutwardLinkIntent = false)
            },

            updateAnnotationLabel = { newLabel ->
                var newLabel = newLabel
                if (newLabel.isNotBlank()) {
                    // Blank labels are ignored and leave the title unchanged. Longer labels are
                    // cut to their first 200 characters, so a 250-character label stores
                    // characters 0 to 199.
                    if (newLabel.length > 200) {
                        newLabel = newLabel.substring(0, 200)
                    }
                    AnnotationsRepo.updateAnnotationTitle(annotation.otAnnotation, newLabel)
                    // The item is re-read so the state model shows the new title. If the lookup
                    // returns null, both the field and the state keep the old item even though the
                    // title was already written.
                    AnnotationsRepo.getAnnotationItemForOtAnnotationId(annotation.otAnnotation.GetObjectId())
                        ?.let { updatedAnnotation ->
                            annotation = updatedAnnotation
                            updateNoteEditorStateModel(annotation = updatedAnnotation)
                        }
                }
            },

            updateShowEditLabelDialog = { show ->
                updateNoteEditorStateModel(showEditLabelDialog = show)
            },

            updateShowDownloadDialog = { show ->
                updateNoteEditorStateModel(showDownloadDialog = show)
            },

            downloadAssocDocument = {
                annotation.associatedDoc?.let {
                    // Downloads only the product ids of the associated document that are not yet
                    // downloaded. Nothing happens when there is no associated document.
                    DownloadManager2.getInstance()
                        .downloadProducts(AnnotationsRepo.getUndownloadedProductIds(it), true)
                }
            },

            openDocumentInMain = {
                val doc = annotation.associatedDoc
                if (doc != null && doc.isAvailable) {
                    // The document opens at the annotation's first location; the annotations
                    // screen and the main popup are then closed in that order.
                    BibleWebViewRepo.openDocumentInMainWebView(doc, annotation.otAnnotation.firstLocation)
                    AnnotationsEventBus.getDefault()?.post(CloseAnnotations())
                    MainViewPopupRepo.closeMainViewPopup()
                } else if (annotation.associatedDoc != null) {
                    // A document that exists but is not available brings up the download dialog.
                    // With no associated document at all, nothing happens.
                    updateNoteEditorStateModel(showDownloadDialog = true)
                }
            },

            openNotesInSplit = {
                AnnotationsEventBus.getDefault()?.post(CloseAnnotations())
                SplitWindowRepo().openNoteInSplit(annotationId = annotationId)
            },

            deleteAnnotation = {
                AnnotationsRepo.deleteAnnotation(annotation.otAnnotation)
            }
        )
    )

    val noteEditorStateModel = _noteEditorStateModel.asStateFlow()

    /**
     * Writes the current title back, or "-" when it is null or blank, so the title saved on back
     * is never blank.
     */
    fun onBackClickAction() {
        val labelText = annotation.otAnnotation.title?.toString()
        if (!labelText.isNullOrBlank()) {
            AnnotationsRepo.updateAnnotationTitle(
                annotation.otAnnotation, labelText
            )
        } else {
            AnnotationsRepo.updateAnnotationTitle(annotation.otAnnotation, "-")
        }
    }

    /**
     * Changes only the state model; nothing is sent to Quill here.
     */
    fun setFontFamilyAction(fontFamilyEnum: NoteEditFontFamilyEnum) {
        updateNoteEditorStateModel(fontFamilyEnum = fontFamilyEnum)
    }


    /**
     * quillInitialized copies the field's value at construction, which is false. containerHeight
     * stays at 400 until Quill reports a height through updateContainerHeight.
     */
    private val _quillEditorStateModel = MutableStateFlow(
        QuillEditorStateModel(
            quillJavascriptInterface = quillJavascriptInterface,
            quillInitialized = _quillInitialized,
            showTextSelectionContextMenu = false,
            textSelectionRect = Rect(0.0f, 0.0f, 0.0f, 0.0f),
            newCursorBounds = Rect(0.0f, 0.0f, 0.0f, 0.0f),
            containerHeight = 400.0f,
            quillEditorOffset = Offset(0.0f, 0.0f),
            quillEditorVisibleRect = Rect(0.0f, 0.0f, 0.0f, 0.0f),

            updateShowTextSelectionContextMenu = { shown ->
                updateQuillEditorStateModel(showTextSelectionContextMenu = shown)
            },
            copy = { copy() },
            cut = { cut() },
            paste = { paste() },
            selectAll = { selectAll() },
            updateQuillEditorLocation = { offset, windowRect -> updateQuillEditorStateModel(quillOffset = offset, quilRect = windowRect) }))
    val quillEditorStateModel = _quillEditorStateModel.asStateFlow()

    /**
     * Every flag starts off. updateCurrentFormats overwrites the whole model whenever Quill
     * reports the formats at the cursor, and the toggle methods set single flags ahead of that
     * report.
     */
    private val _noteEditorToolbarStateModel = MutableStateFlow(
        NoteEditorToolbarStateModel(
            headerLevel = NoteEditHeaderEnum.BODY,
            boldOn = false,
            italicOn = false,
            underlineOn = false,
            strikethroughOn = false,
            superscriptOn = false,
            subscriptOn = false,
            blockQuoteOn = false,
            orderedListOn = false,
            unorderedListOn = false,
            checkBoxListOn = false,
            indentionEnabled = false,
            indentLevel = 0,
            setHeaderLevel = { headerLevel ->
                setCurrentHeaderLevel(headerLevel)
            },
            toggleBold = {
                toggleBold()
            },
            toggleItalic = {
                toggleItalic()
            },
            toggleUnderline = {
                toggleUnderline()
            },
            toggleStrikethrough = {
                toggleStrikethrough()
            },
            toggleSuperscript = {
                toggleSuperScript()
            },
            toggleSubscript = {
                toggleSubScript()
            },
            createBlockquote = {
                createBlockQuote()
            },
            createOrderedList = {
                createOrderedList()
            },
            createUnorderedList = {
                createUnorderedList()
            },
            createCheckBoxList = {
                createCheckboxList()
            },
            clearListStyle = {
                clearListStyle()
            },
            indent = {
                indentList()
            },
            outdent = {
                outDentList()
            },
            undo = {
                undo()
            },
            redo = {
                redo()
            }
        )
    )
    val noteEditorToolbarStateModel = _noteEditorToolbarStateModel.asStateFlow()

    /**
     * purchaseStateEnum starts as SERVER_FEED_LOADING, and the init call replaces it with the repo
     * value unless the repo returns null. alreadyShownPurchasePopup is read once here; the dismiss
     * lambda writes only the preference, not this model.
     */
    private val _noteEditorPurchaseStateModel = MutableStateFlow(
        NoteEditorPurchaseStateModel(hideGrayedOutToolbar = AnnotationPreferences.oTCommandHideGrayedOutToolbar,
            trialEndDate = null,
            purchaseStateEnum = EnhancedNotesPurchaseStateEnum.SERVER_FEED_LOADING,
            alreadyShownPurchasePopup = AnnotationPreferences.purchaseEnhancedNotesPopupShown,
            onDismissPurchasePopup = {
                viewModelScope.launch {
                    // Persisted in a viewModelScope coroutine, so the write stops if the scope is
                    // cancelled first.
                    AnnotationPreferences.setPurchaseEnhancedNotesPopupShown(true)
                }
            })
    )
    val noteEditorPurchaseStateModel = _noteEditorPurchaseStateModel.asStateFlow()

    /**
     * Kotlin runs property initializers and init blocks in source order. This block must therefore
     * stay below the state flows it updates through getEnhancedNotesPurchaseData and
     * setFontForEditor, or those flows would still be null when it runs.
     */
    init {
        EnhancedNotesPurchaseRepo
            .fetchEnhancedNotesFeatureManager()
        getEnhancedNotesPurchaseData()
        setFontForEditor()
        // Needed for the @Subscribe onEvent handler to receive purchases; onCleared unregisters
        // it.
        EventBusIap.getDefault().register(this)
        // The bridge is attached before registerForNotifications so the listener can already
        // forward core notifications when they start.
        enhancedNotesCoreNotificationListener.setCoreBridge(
            OTBridgeObject(
                enhancedNotesCoreNotificationListener,
            )
        )
        enhancedNotesCoreNotificationListener.registerForNotifications()
    }

    /**
     * WebView calls must run on the UI thread, so each call is posted as its own coroutine on
     * Dispatchers.Main and runs after the caller returns. The valueCallback receives the string
     * that the JavaScript expression evaluates to.
     */
    private fun callJSMethod(jsFunctionCall: String, valueCallback: ValueCallback<String>) {
        viewModelScope.launch(Dispatchers.Main) {
            quillJavascriptInterface.callJSMethod(jsFunctionCall, valueCallback)
        }
    }

    /**
     * The same as the overload above, but without any result callback.
     */
    private fun callJSMethod(jsFunctionCall: String) {
        viewModelScope.launch(Dispatchers.Main) {
            quillJavascriptInterface.callJSMethod(jsFunctionCall)
        }
    }

    /**
     * Blurs Quill and then re-parses the stored note text, so the verse and outward links that
     * onEditorInFocus removed are added again once editing stops.
     */
    fun clearEditorFocus() {
        callJSMethod("blurFocus();")
        updateNoteEditorStateModel(editorIsFocused = false)
        updateQuillEditorStateModel(showTextSelectionContextMenu = false)
        parseNotes()
        parseOutwardLinks()
    }

    /**
     * Turns off only the list types the toolbar currently shows as on. The toolbar flags
     * themselves are not changed here; they change when updateCurrentFormats runs. The "none"
     * event is logged only if at least one list type was turned off.
     */
    fun clearListStyle() {
        var listStyleRemoved = false
        if (_noteEditorToolbarStateModel.value.orderedListOn) {
            callJSMethod("setOrderedListFormat(false);")
            listStyleRemoved = true
        }
        if (_noteEditorToolbarStateModel.value.unorderedListOn) {
            callJSMethod("setUnorderedListFormat(false);")
            listStyleRemoved = true
        }
        if (_noteEditorToolbarStateModel.value.checkBoxListOn) {
            callJSMethod("setCheckboxListFormat(false);")
            listStyleRemoved = true
        }
        if (listStyleRemoved) {
            AnalyticsDelegate.logEvent(
                "note_editor",
                "enhanced_notes_list_style",
                AnalyticsParam("list_type", "none")
            )
        }
    }

    /**
     * Inside the SAM lambda, this still refers to the view model, which is passed to the companion
     * handler together with the JavaScript result.
     */
    fun copy() {
        callJSMethod("copySelectedText();", ValueCallback<String> { newValue -> onCopyResult(this, newValue) })
    }

    /**
     * The cut JavaScript result goes to onCutResult in the same way copy goes to onCopyResult.
     */
    fun cut() {
        callJSMethod("cutSelectedText();", ValueCallback<String> { newValue -> onCutResult(this, newValue) })
    }


    /**
     * Saves the Quill deltas as the note's attributed content.
     * seqId drops updates that arrive out of order.
     */
    fun deltasChanged(contents: String?, seqId: Int) {
        // The first check skips launching a coroutine at all while the replay is still running or
        // link markup is pending.
        if (_quillInitialized && !_preventSaveWhenLink) {
            viewModelScope.launch(Dispatchers.IO) {
                _seqMutex.withLock {
                    // The state is checked again inside the lock because
                    // onQuillEditorIsBeingCreated may reset it between launch and lock. Ids must
                    // be strictly greater: with _seqId at 5, ids 4 and 5 are dropped and 6 is
                    // accepted. Null contents are dropped without advancing the id.
                    if (_quillInitialized && seqId > _seqId && contents != null) {
                        _seqId = seqId
                        val converted =
                            AttributedStringConverter.convertQuillDeltasToOtAttributedString(
                                contents
                            )

                        // A third check after the conversion, so content is not saved if a new
                        // editor started while converting.
                        if (_quillInitialized) {
                            val _currLength = converted.Length()
                            // Example: 48,010 characters give 10, and 47,000 give -1,000. The raw
                            // difference goes to the state, and the content is saved whether or
                            // not it is over.
                            val overChar = _currLength - 48_000
                            updateNoteEditorStateModel(overCharLimit = overChar)
                            _attrString = converted
                            AnnotationsRepo.saveAnnotationEnhancedAttributedContent(
                                annotation.otAnnotation, converted
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns one stored property into zero or more JavaScript calls over the same start and length,
     * in the order header, block quote, list, inline. Example: a bold italic property at start 10
     * with length 5 yields only addInlineAttributesToStart(10, 5, true, true, false, false, false,
     * false).
     */
    private fun formatQuillStartWithOtProperty(otProperty: otAttributedStringProperty): MutableList<String> {
        val formatJsCalls = mutableListOf<String>()
        val range = otProperty.GetRange()
        val start = range.start
        val length = range.length

        val font = otProperty.GetFont()
        // A null font or font style falls back to BODY, and BODY produces no header call.
        val quillLevel: NoteEditHeaderEnum = font?.GetFontStyle()?.let { fontStyle ->
            NoteEditHeaderEnum.getNoteFormatHeaderEnumFromCoreLevel(fontStyle)
        } ?: NoteEditHeaderEnum.BODY

        if (quillLevel != NoteEditHeaderEnum.BODY) {
            formatJsCalls.add(
                "addHeaderToStart($start, $length, ${quillLevel.quillLevel});"
            )
        }

        // The same font style value is read again here: a style of 4 also produces a block quote
        // call, on top of whatever header the enum mapped it to.
        if (font?.GetFontStyle() == 4) {
            formatJsCalls.add(
                "addBlockQuoteToStart($start, $length);"
            )
        }

        val listStyle = otProperty.GetListStyle()
        val listType = listStyle?.GetListType()
        // List types 2, 1, 3 and 4 map to ordered, unordered, checked and unchecked; 0 or null
        // means no list call. The core level is one higher than Quill's indent, so level 2 is sent
        // as 1, and a missing level is sent as 0.
        if (listType != null && listType != 0) {
            val orderedEnabled = listType == 2
            val unorderedEnabled = listType == 1
            val checkedEnabled = listType == 3
            val uncheckedEnabled = listType == 4
            val indentLevel = otProperty.GetListStyle()?.GetLevel()?.minus(1) ?: 0

            formatJsCalls.add(
                "addListAttributesToStart($start, $length, $orderedEnabled, $unorderedEnabled, $checkedEnabled, $uncheckedEnabled, $indentLevel);"
            )
        }

        // Any non-zero weight counts as bold. GetStyle returns one value, so at most one of
        // underline, strikethrough, superscript and subscript is true for a property.
        val weightNotNone = font != null && font.GetWeight() != 0
        val italicOn = font?.IsItalic() ?: false
        val underlineOn = otProperty.GetStyle() == 1
        val strikethroughOn = otProperty.GetStyle() == 2
        val superscriptOn =
            otProperty.GetStyle() == 3
        val subscriptOn = otProperty.GetStyle() == 4

        if (weightNotNone || italicOn || underlineOn || strikethroughOn || superscriptOn || subscriptOn) {

            val inlineMessage = "addInlineAttributesToStart($start, $length, $weightNotNone, $italicOn, $underlineOn, $strikethroughOn, $superscriptOn, $subscriptOn);"
            formatJsCalls.add(inlineMessage)
        }

        return formatJsCalls
    }

    /**
     * The toolbar flag is set before the JavaScript call, so the button reacts at once; the next
     * format report from Quill can still overwrite it.
     */
    fun createBlockQuote() {
        AnalyticsDelegate.logEvent(
            "note_editor",
            "enhanced_notes_set_paragraph_style",
            AnalyticsParam("paragraph_style", "blockquote")
        )
        updateToolbarStateModel(blockQuoteOn = true)
        callJSMethod("setBlockQuoteFormat(true);")
    }

    /**
     * The three list creators follow the same steps: log the list type, set only their own flag,
     * and ask Quill to apply the format. Other list flags are left for updateCurrentFormats to
     * correct.
     */
    fun createCheckboxList() {
        AnalyticsDelegate.logEvent(
            "note_editor", "enhanced_notes_list_style", AnalyticsParam("list_type", "checkbox")
        )
        updateToolbarStateModel(checkBoxListOn = true)
        callJSMethod("setCheckboxListFormat(true);")
    }

    fun createOrderedList() {
        AnalyticsDelegate.logEvent(
            "note_editor", "enhanced_notes_list_style", AnalyticsParam("list_type", "ordered")
        )
        updateToolbarStateModel(orderedListOn = true)
        callJSMethod("setOrderedListFormat(true);")
    }

    fun createUnorderedList() {
        AnalyticsDelegate.logEvent(
            "note_editor", "enhanced_notes_list_style", AnalyticsParam("list_type", "unordered")
        )
        updateToolbarStateModel(unorderedListOn = true)
        callJSMethod("setUnorderedListFormat(true);")
    }

    /**
     * The trial date and purchase state are written as two separate updates. The local flag is
     * overwritten only when the repo value differs. If the user turned formatting off while the
     * repo reports true, the next refresh (for example on resume) turns it back on.
     */
    fun getEnhancedNotesPurchaseData() {
        updatePurchaseStateModel(trialEndDate = EnhancedNotesPurchaseRepo.getTrialEndDate())
        updatePurchaseStateModel(purchaseStateEnum = EnhancedNotesPurchaseRepo.getPurchaseStateEnum())
        val hasEnhancedNotes = EnhancedNotesPurchaseRepo.hasEnhancedNotesFeature()
        if (hasEnhancedNotes != enhancedNotesEnabled) {
            enhancedNotesEnabled = hasEnhancedNotes
            updateNoteEditorStateModel(enhancedNotesEnabled = hasEnhancedNotes)
        }
    }

    /**
     * The list type logged is the first true flag in the order ordered, unordered, checkbox. The
     * logged level is the current level plus one, so level 0 logs 1; outside a list
     * updateCurrentFormats stores -1, which logs 0.
     */
    fun indentList() {

        val listType = if (_noteEditorToolbarStateModel.value.orderedListOn) "ordered"
            else if (_noteEditorToolbarStateModel.value.unorderedListOn) "unordered"
            else if (_noteEditorToolbarStateModel.value.checkBoxListOn) "checkbox"
            else "unknown"
        val indentLevel = _noteEditorToolbarStateModel.value.indentLevel + 1

        AnalyticsDelegate.logEvent(
            "note_editor", "enhanced_notes_indent_list",
            AnalyticsParam("indent_level", indentLevel),
            AnalyticsParam("list_type", listType)
        )

        callJSMethod("indentListFormat();")
    }

    /**
     * Quill reports left, right, top, bottom, while Rect takes left, top, right, bottom, so the
     * arguments are reordered here.
     */
    fun newCursorBounds(left: Float, right: Float, top: Float, bottom: Float) {
        val cursorRect = Rect(left, top, right, bottom)
        updateQuillEditorStateModel(newCursorBounds = cursorRect)
    }

    /**
     * Strips every link found by the last parse so the text is edited plain. Verse ends are
     * exclusive (length end − start), while outward-link ends are inclusive: start 10 with
     * inclusive end 14 gives a length of 5.
     */
    fun onEditorInFocus() {
        for (verse in verseParserDelegate.versesFound) {
            callJSMethod(
                "removeVerseLink(" + verse.startOffsetInString + ", " + (verse.endOffsetInString - verse.startOffsetInString) + ");"
            )
        }
        for (link in outwardLinkParserDelegate.outwardLinksFound) {
            callJSMethod(
                "removeOutwardLink(" + link.startOffset + ", " + (link.endOffsetInclusive + 1 - link.startOffset) + ");"
            )
        }

        updateNoteEditorStateModel(editorIsFocused = true)
    }

    /**
     * Flips only the local flag and the state. Nothing is persisted, and
     * getEnhancedNotesPurchaseData can reset the flag.
     */
    fun onEnableFormattingToggled() {
        enhancedNotesEnabled = !enhancedNotesEnabled
        updateNoteEditorStateModel(enhancedNotesEnabled = enhancedNotesEnabled)
    }

    /**
     * While true, deltasChanged ignores every delta.
     */
    private var _preventSaveWhenLink = false
    /**
     * Counts the link calls already sent but not yet answered. Verse and outward links share this
     * counter, so the flag clears only after the last call of either kind answers.
     */
    private val _pendingLinkCalls = AtomicInteger(0)

    /**
     * The flag is cleared only once Quill has run every queued link call, so it is still set when
     * Quill reports the delta caused by the link.
     */
    fun onOutwardLinkFound(outwardLink: OutwardLink) {
        _preventSaveWhenLink = true
        _pendingLinkCalls.incrementAndGet()

        val start = outwardLink.startOffset
        // The outward-link end is inclusive, hence the + 1 in the length.
        val len = outwardLink.endOffsetInclusive + 1 - outwardLink.startOffset
        val link = outwardLink.link

        // escapeJson escapes quotes and backslashes in the link, so it stays inside the JavaScript
        // string literal.
        callJSMethod("setOutwardLink($start, $len, \"" + StringEscapeUtils.escapeJson(link) + "\");") {
            if (_pendingLinkCalls.decrementAndGet() == 0) _preventSaveWhenLink = false
        }
    }

    /**
     * Runs when a new Quill view is created. It clears the ready state and the sequence id so that
     * the new editor's load and deltas start from scratch.
     */
    fun onQuillEditorIsBeingCreated() {
        _quillInitialized = false
        _seqId = 0
        updateQuillEditorStateModel(quillInitialized = false)
    }

    /**
     * Same steps as onOutwardLinkFound, but verse ends are exclusive, so the length is end −
     * start. The id sent here is the one verseLinkClicked later looks up.
     */
    fun onVerseFound(verse: VerseReferenceFound) {
        _preventSaveWhenLink = true
        _pendingLinkCalls.incrementAndGet()
        val start = verse.startOffsetInString
        val len = verse.endOffsetInString - verse.startOffsetInString
        val id = verse.id

        callJSMethod("setVerseLink($start, $len, \"" + id + "\");") {
            if (_pendingLinkCalls.decrementAndGet() == 0) _preventSaveWhenLink = false
        }
    }

    fun outDentList() {
        val listType = if (_noteEditorToolbarStateModel.value.orderedListOn) "ordered"
        else if (_noteEditorToolbarStateModel.value.unorderedListOn) "unordered"
        else if (_noteEditorToolbarStateModel.value.checkBoxListOn) "checkbox"
        else "unknown"
        // The logged level is the current level plus one, the same value indentList logs.
        val indentLevel = _noteEditorToolbarStateModel.value.indentLevel + 1

        AnalyticsDelegate.logEvent(
            "note_editor", "enhanced_notes_outdent_list",
            AnalyticsParam("indent_level", indentLevel),
            AnalyticsParam("list_type", listType)
        )
        callJSMethod("outDentListFormat();")
    }

    /**
     * The UI clears the flag again through onOutwardUrlLinkShown after it has handled the link.
     */
    fun outwardLinkClicked(link: String) {
        updateNoteEditorStateModel(
            showOutwardLinkIntent = true, outwardUrlLink = link
        )
    }

    /**
     * Works on the stored plain string, not on Quill's live text. The found list is reset first,
     * so it holds only this parse's verses, and each match reaches onVerseFound through the
     * delegate.
     */
    private fun parseNotes() {
        verseParserDelegate.resetVersesFound()
        val document = annotation.otAnnotation.contentText.GetString()
        VerseNoteParser.parseVerses(document, verseParserDelegate)
    }

    /**
     * Each link found in the stored plain string reaches onOutwardLinkFound through the delegate.
     */
    private fun parseOutwardLinks() {
        val document = annotation.otAnnotation.contentText.GetString()
        OutwardLinkRepo.parseOutwardLinks(document, outwardLinkParserDelegate)
    }

    /**
     * With enhanced notes the clipboard is read as HTML, otherwise as plain text, and the result
     * is JSON-escaped into the JavaScript string. An empty clipboard (null) sends nothing, but the
     * context menu is hidden either way.
     */
    fun paste() {
        var clipHtml: String? = null
        if (enhancedNotesEnabled) {
            clipHtml = TextUtils.getHTMLFromClipboard(QuabeVioApplication.getInstance())
        } else {
            clipHtml = TextUtils.getTextFromClipboard(QuabeVioApplication.getInstance())
        }

        if (clipHtml != null) {
            callJSMethod(
                "pasteText(\"" + StringEscapeUtils.escapeJson(clipHtml) + "\");"
            )
        }

        updateQuillEditorStateModel(showTextSelectionContextMenu = false)
    }

    /**
     * Every answered call adds one to a shared atomic counter. The callback that brings the count
     * to the list size calls allCallsDone, so in a batch of 20 the twentieth answer triggers it,
     * whatever order the answers come in.
     */
    private fun performBatchJsCalls(jsCallsToMake: List<String>, allCallsDone: () -> Unit) {
        if(jsCallsToMake.isEmpty()) allCallsDone()
        val calls = jsCallsToMake.size
        val callsCompleted = AtomicInteger(0)
        jsCallsToMake.forEach { call ->
            callJSMethod(call) {
                callsCompleted.getAndAdd(1)
                if(callsCompleted.get() == calls)
                    allCallsDone()
            }
        }
    }

    /**
     * Chains batches by recursion: each batch starts only after the previous batch has been fully
     * answered. Example: 45 calls are chunked into 20, 20 and 5, and the answer that completes the
     * batch of 5 calls onDone. If the view model is cleared in between, no further batch starts
     * and onDone is never called.
     */
    fun performFormatBatchCalls(
        callsToMake: List<List<String>>,
        onDone: () -> Unit
    ) {
        if(isViewModelCleared) return
        if(callsToMake.isEmpty()) return

        // run the next batch once every call of this one has answered
        performBatchJsCalls(callsToMake.first()) {
            if (callsToMake.size > 1) {
                performFormatBatchCalls(callsToMake.drop(1), onDone)
            } else {
                onDone()
            }
        }
    }

    /**
     * Rebuilds the formatting from the stored properties, adds setContainerHeight as the final
     * call, and replays everything in batches. Only after the last answer does initOperation mark
     * Quill ready, re-run both link parses and hide the loading state. Deltas produced by the
     * replay are ignored because _quillInitialized is still false, and a note without properties
     * still sends one batch holding setContainerHeight.
     */
    fun quillFinishedLoading() {
        if (isViewModelCleared) return
        val initOperation = { succeeded: Boolean ->
            _quillInitialized = succeeded
            parseNotes()
            parseOutwardLinks()
            updateQuillEditorStateModel(quillInitialized = succeeded)
            updateNoteEditorStateModel(loading = false)
        }

        val formatJsCalls = mutableListOf<String>()
        annotation.otAnnotation.contentText?.GetProperties()?.let { properties ->
            for (prop in properties) {
                // Each property is cast to otAttributedStringProperty; any other element type
                // throws ClassCastException.
                formatJsCalls += formatQuillStartWithOtProperty(prop as otAttributedStringProperty)
            }
        }
        formatJsCalls += "setContainerHeight();"
        // send the formatting calls to Quill in batches of 20, waiting for each batch before the next
        performFormatBatchCalls(callsToMake = formatJsCalls.chunked(20) , onDone = { initOperation(true) })
    }

    fun redo() {
        AnalyticsDelegate.logEvent("note_editor", "enhanced_notes_redo")
        callJSMethod("redo();")
    }

    /**
     * Reloads the open Quill with the stored text when the note changed elsewhere. Loading is
     * shown and _quillInitialized is cleared first, so the deltas caused by setStartText are not
     * saved; then the formatting is replayed. Nothing happens when the content has no string.
     */
    private fun refreshSplitWindowQuillEditor() {
        annotation.otAnnotation.contentText?.GetString()?.let { currentAttrText ->
            updateNoteEditorStateModel(loading = true)
            updateQuillEditorStateModel(quillInitialized = false)
            _quillInitialized = false
            callJSMethod("setStartText(\"" + StringEscapeUtils.escapeJson(currentAttrText) + "\");")
            quillFinishedLoading()
        }
    }

    fun selectAll() {
        callJSMethod("selectAllText();")
    }

    /**
     * Switching to BODY first clears a block quote if one is shown, then clears the header with
     * false. Any other level sends its quillLevel.
     */
    fun setCurrentHeaderLevel(headerEnum: NoteEditHeaderEnum) {
        updateToolbarStateModel(headerLevel = headerEnum)
        AnalyticsDelegate.logEvent(
            "note_editor",
            "enhanced_notes_set_paragraph_style",
            AnalyticsParam("paragraph_style", headerEnum.headerNameAnalytics)
        )
        if (headerEnum == NoteEditHeaderEnum.BODY) {
            if (_noteEditorToolbarStateModel.value.blockQuoteOn) {
                callJSMethod("setBlockQuoteFormat(false);")
            }
            callJSMethod("setCurrentHeaderLevel(false);")
        } else {
            callJSMethod("setCurrentHeaderLevel(${headerEnum.quillLevel});")
        }
    }

    /**
     * Reads the saved text font setting, falling back to size 16 and the SOURCE_SANS_PRO name when
     * nothing is stored. Runs in init and on every resume, so a changed setting shows up when the
     * screen comes back.
     */
    private fun setFontForEditor() {
        val textFont = SettingsManager.getInstance()
            .readFont(1231, null)
        val baseSize = textFont?.size ?: 16
        val noteFontFamilyName = textFont?.face ?: NoteEditFontFamilyEnum.SOURCE_SANS_PRO.fontName
        val noteFontFamilyEnum = NoteEditFontFamilyEnum.getNoteEditFontFamilyEnumFromFontName(noteFontFamilyName)

        updateNoteEditorStateModel(
            baseSize = baseSize,
            fontFamilyEnum = noteFontFamilyEnum
        )
    }

    /**
     * Action strings that are not listed here are ignored.
     */
    fun shortcutKeyCalled(action: String) {
        when (action) {
            "bold" -> toggleBold()
            "italic" -> toggleItalic()
            "underline" -> toggleUnderline()
            "cut" -> cut()
            "copy" -> copy()
            "paste" -> paste()
            "undo" -> undo()
            "redo" -> redo()
        }
    }

    /**
     * The loop tests the limit only after a full round of four words, each followed by a space (6
     * + 7 + 9 + 6 = 28 characters). 1,714 rounds reach 47,992, so a 1,715th round runs and the
     * text ends at 48,020 characters with 6,860 words recorded.
     */
    fun testCreateVeryLongNote() {
        val stringsUsed = mutableListOf("Apple", "Banana", "Cucumber", "Dates")
        val indexAndLength = mutableListOf<Pair<Int, Int>>()
        val inserted = StringBuilder(48_000)
        var index = 0
        while (index < 48_000) {
            for (str in stringsUsed) {
                indexAndLength += index to str.length
                inserted.append(str).append(" ")
                index += (str.length + 1)
            }
        }

        callJSMethod("testInsertText(\"${inserted}\");")
        for ((ind, format) in indexAndLength.withIndex()) {
            // The word index modulo 4 follows the list order, so every Apple is bold, Banana
            // italic, Cucumber underlined and Dates struck through.
            val bold = ind % 4 == 0
            val italic = ind % 4 == 1
            val underline = ind % 4 == 2
            val strike = ind % 4 == 3
            val start = format.first
            val length = format.second
            callJSMethod("testFormatText(${start}, ${length}, ${bold}, ${italic}, ${underline}, ${strike});") {
                // Progress is logged against the total number of recorded words.
                testCounter.getAndAdd(1)
                Log.d("quill_debug", "done: ${testCounter.get()}  //  ${indexAndLength.size}")
            }
        }
    }

    /**
     * Shared by the testCreateVeryLongNote callbacks and never reset, so a second run counts on
     * from the first run's total.
     */
    private val testCounter = AtomicInteger(0)
    fun testLoad() {
        val currentAttrText = annotation.otAnnotation.contentText?.GetString()
        // A null content string is sent as an empty start text.
        callJSMethod("setStartText(\"" + StringEscapeUtils.escapeJson(currentAttrText ?: "") + "\");")
        annotation.otAnnotation.contentText?.GetProperties()?.let { properties ->
            for (prop in properties) {
                formatQuillStartWithOtProperty(prop as otAttributedStringProperty)
            }
        }
    }

    /**
     * All simple toggles work the same way: invert the toolbar flag, log the new value, update the
     * toolbar, then tell Quill. The new value comes from the toolbar, not from Quill.
     */
    fun toggleBold() {
        val on = !_noteEditorToolbarStateModel.value.boldOn
        AnalyticsDelegate.logEvent(
            "note_editor", "enhanced_notes_bold", AnalyticsParam("is_bold", on)
        )
        updateToolbarStateModel(boldOn = on)
        callJSMethod("setBoldFormat($on);")
    }

    fun toggleItalic() {
        val on = !_noteEditorToolbarStateModel.value.italicOn
        AnalyticsDelegate.logEvent(
            "note_editor", "enhanced_notes_italic", AnalyticsParam("is_italic", on)
        )
        updateToolbarStateModel(italicOn = on)
        callJSMethod("setItalicFormat($on);")
    }

    fun toggleStrikethrough() {
        val on = !_noteEditorToolbarStateModel.value.strikethroughOn
        AnalyticsDelegate.logEvent(
            "note_editor", "enhanced_notes_strikethrough", AnalyticsParam("is_strikethrough", on)
        )
        updateToolbarStateModel(strikethroughOn = on)
        callJSMethod("setStrikethroughFormat($on);")
    }

    /**
     * Subscript and superscript exclude each other in the toolbar: turning one on clears the
     * other, while turning one off leaves the other alone.
     */
    fun toggleSubScript() {
        var on = !_noteEditorToolbarStateModel.value.subscriptOn
        AnalyticsDelegate.logEvent(
            "note_editor", "enhanced_notes_subscript", AnalyticsParam("is_subscript", on)
        )
        if (on) {
            updateToolbarStateModel(superscriptOn = false, subscriptOn = on)
        } else {
            updateToolbarStateModel(subscriptOn = on)
        }
        callJSMethod("setSubScriptFormat($on);")
    }

    fun toggleSuperScript() {
        var on = !_noteEditorToolbarStateModel.value.superscriptOn
        AnalyticsDelegate.logEvent(
            "note_editor", "enhanced_notes_superscript", AnalyticsParam("is_superscript", on)
        )
        if (on) {
            updateToolbarStateModel(superscriptOn = on, subscriptOn = false)
        } else {
            updateToolbarStateModel(superscriptOn = on)
        }
        callJSMethod("setSuperScriptFormat($on);")
    }

    fun toggleUnderline() {
        val on = !_noteEditorToolbarStateModel.value.underlineOn
        AnalyticsDelegate.logEvent(
            "note_editor", "enhanced_notes_underline", AnalyticsParam("is_underline", on)
        )
        updateToolbarStateModel(underlineOn = on)
        callJSMethod("setUnderlineFormat($on);")
    }

    fun undo() {
        AnalyticsDelegate.logEvent("note_editor", "enhanced_notes_undo")
        callJSMethod("undo();")
    }

    fun updateContainerHeight(height: Float) {
        updateQuillEditorStateModel(
            containerHeight = height
        )
    }

    /**
     * Quill reports "checked" and "unchecked" as separate list values, but both set
     * checkBoxListOn. Missing keys read as 0, false or an empty string. Example:
     * {"list":"checked","indent":2} gives checkBoxListOn true, indentionEnabled true and
     * indentLevel 2. Outside a list, the indent level is stored as -1.
     */
    fun updateCurrentFormats(formatsJSONString: String?) {
        val formats = JSONObject(formatsJSONString)
        val isListOrdered = formats.optString("list") == "ordered"
        val isListBullets = formats.optString("list") == "bullet"
        val isListChecked = formats.optString("list") == "checked"
        val isListUnChecked = formats.optString("list") == "unchecked" || isListChecked
        val isListEnabled = isListOrdered || isListBullets || isListUnChecked
        val indentLevel =
            if (isListEnabled) formats.optInt("indent") else -1

        updateToolbarStateModel(
            headerLevel = NoteEditHeaderEnum.getNoteFormatHeaderEnumFromQuillLevel(
                formats.optInt("header")
            ),
            boldOn = formats.optBoolean("bold"),
            italicOn = formats.optBoolean("italic"),
            underlineOn = formats.optBoolean("underline"),
            strikethroughOn = formats.optBoolean("strike"),
            superscriptOn = formats.optString("script") == "super",
            subscriptOn = formats.optString("script") == "sub",
            blockQuoteOn = formats.optBoolean("blockquote"),
            indentLevel = indentLevel,
            orderedListOn = isListOrdered,
            unorderedListOn = isListBullets,
            checkBoxListOn = isListUnChecked,
            indentionEnabled = isListEnabled
        )
    }

    /**
     * A null argument means "keep the current value", so none of these fields can be set back to
     * null through this helper. MutableStateFlow.update retries its copy atomically, so updates
     * from the IO coroutines in deltasChanged and from the main thread do not lose each other's
     * fields.
     */
    private fun updateNoteEditorStateModel(
        enhancedNotesEnabled: Boolean? = null, annotation: AnnotationItem? = null,
        editorIsFocused: Boolean? = null,  showEditLabelDialog: Boolean? = null,
        showDownloadDialog: Boolean? = null, loading: Boolean? = null, baseSize: Int? = null, fontFamilyEnum: NoteEditFontFamilyEnum? = null,
        overCharLimit: Int? = null, showBibleWebView: Boolean? = null, verseLinkRect: Rect? = null, verseLinkLoc: otVerseLocation? = null,
        showOutwardLinkIntent: Boolean? = null, outwardUrlLink: String? = null
    ) {
        _noteEditorStateModel.update {
            it.copy(
                enhancedNotesEnabled = enhancedNotesEnabled ?: it.enhancedNotesEnabled,
                annotation = annotation ?: it.annotation,
                editorIsFocused = editorIsFocused ?: it.editorIsFocused,
                showEditLabelDialog = showEditLabelDialog ?: it.showEditLabelDialog,
                showDownloadDialog = showDownloadDialog ?: it.showDownloadDialog,
                loading = loading ?: it.loading,
                baseSize = baseSize ?: it.baseSize,
                fontFamilyEnum = fontFamilyEnum ?: it.fontFamilyEnum,
                overCharLimit = overCharLimit ?: it.overCharLimit,
                showBibleWebView = showBibleWebView ?: it.showBibleWebView,
                verseLinkRect = verseLinkRect ?: it.verseLinkRect,
                verseLinkLoc = verseLinkLoc ?: it.verseLinkLoc,
                showOutwardLinkIntent = showOutwardLinkIntent ?: it.showOutwardLinkIntent,
                outwardUrlLink = outwardUrlLink ?: it.outwardUrlLink
            )
        }
    }

    private fun updatePurchaseStateModel(
        trialEndDate: CalendarDate? = null,
        purchaseStateEnum: EnhancedNotesPurchaseStateEnum? = null
    ) {
        _noteEditorPurchaseStateModel.update {
            it.copy(
                trialEndDate = trialEndDate ?: it.trialEndDate,
                purchaseStateEnum = purchaseStateEnum ?: it.purchaseStateEnum
            )
        }
    }

    /**
     * quilRect is stored as quillEditorVisibleRect and quillOffset as quillEditorOffset.
     */
    private fun updateQuillEditorStateModel(
        quillInitialized: Boolean? = null,
        showTextSelectionContextMenu: Boolean? = null,
        textSelectionRect: Rect? = null,
        newCursorBounds: Rect? = null,
        containerHeight: Float? = null,
        quillOffset: Offset? = null,
        quilRect: Rect? = null
    ) {
        _quillEditorStateModel.update {
            it.copy(
                quillInitialized = quillInitialized ?: it.quillInitialized,
                showTextSelectionContextMenu = showTextSelectionContextMenu
                    ?: it.showTextSelectionContextMenu,
                textSelectionRect = textSelectionRect ?: it.textSelectionRect,
                newCursorBounds = newCursorBounds ?: it.newCursorBounds,
                containerHeight = containerHeight ?: it.containerHeight,
                quillEditorOffset = quillOffset ?: it.quillEditorOffset,
                quillEditorVisibleRect = quilRect ?: it.quillEditorVisibleRect
            )
        }
    }

    /**
     * The menu is shown only when all four edges are present; if any edge is null, the state is
     * left as it was.
     */
    fun updateTextSelectionRect(left: Int?, right: Int?, top: Int?, bottom: Int?) {
        if (left != null && right != null && top != null && bottom != null) {
            val rect = Rect(
                left = left.toFloat(),
                top = top.toFloat(),
                right = right.toFloat(),
                bottom = bottom.toFloat()
            )
            updateQuillEditorStateModel(showTextSelectionContextMenu = true, textSelectionRect = rect)
        }
    }

    private fun updateToolbarStateModel(
        headerLevel: NoteEditHeaderEnum? = null, boldOn: Boolean? = null,
        italicOn: Boolean? = null, underlineOn: Boolean? = null, strikethroughOn: Boolean? = null,
        superscriptOn: Boolean? = null, subscriptOn: Boolean? = null, blockQuoteOn: Boolean? = null,
        orderedListOn: Boolean? = null, unorderedListOn: Boolean? = null, checkBoxListOn: Boolean? = null,
        indentionEnabled: Boolean? = null, indentLevel: Int? = null
    ) {
        // Same rule as the other helpers: each argument left null keeps the current flag.
        _noteEditorToolbarStateModel.update {
            it.copy(
                headerLevel = headerLevel ?: it.headerLevel,
                boldOn = boldOn ?: it.boldOn,
                italicOn = italicOn ?: it.italicOn,
                underlineOn = underlineOn ?: it.underlineOn,
                strikethroughOn = strikethroughOn ?: it.strikethroughOn,
                superscriptOn = superscriptOn ?: it.superscriptOn,
                subscriptOn = subscriptOn ?: it.subscriptOn,
                blockQuoteOn = blockQuoteOn ?: it.blockQuoteOn,
                orderedListOn = orderedListOn ?: it.orderedListOn,
                unorderedListOn = unorderedListOn ?: it.unorderedListOn,
                checkBoxListOn = checkBoxListOn ?: it.checkBoxListOn,
                indentionEnabled = indentionEnabled ?: it.indentionEnabled,
                indentLevel = indentLevel ?: it.indentLevel
            )
        }
    }

    /**
     * Only ids found by the most recent verse parse resolve; an unknown id leaves the state
     * untouched. The rectangle and location are stored together with the flag that shows the Bible
     * popup.
     */
    fun verseLinkClicked(id: String, left: Int, right: Int, top: Int, bottom: Int) {
        val verseRect = Rect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        val verse = verseParserDelegate.getVerseById(id)
        if (verse != null) {
            updateNoteEditorStateModel(
                verseLinkRect = verseRect, verseLinkLoc = verse, showBibleWebView = true
            )
        }
    }

    /* ---------------------------------- VM LIFECYCLE CALLBACKS ----------------------------------*/

    override fun onCleared() {
        // Both registrations are undone, and the unknown properties captured at construction are
        // written back. The cleared flag is set last, which stops any replay batch that answers
        // later.
        EventBusIap.getDefault().unregister(this)
        enhancedNotesCoreNotificationListener.unregisterForNotifications()
        AnnotationsRepo.restoreAttributedContentUnknownProperties(
            annotation.otAnnotation, unknownProperties
        )
        isViewModelCleared = true
    }

    /**
     * Refreshes the purchase data only when the purchase contains this product id, once for each
     * match.
     */
    @Subscribe
    fun onEvent(event: EventPurchase) {
        event.purchase.products.forEach { productId ->
            if (productId == "80692") {
                getEnhancedNotesPurchaseData()
            }
        }
    }

    /**
     * Lifecycle callbacks run only while this object is registered as an observer of a lifecycle.
     * A null style JSON keeps the previous snapshot.
     */
    override fun onPause(owner: LifecycleOwner) {
        var attrTextStyleJson = annotation.otAnnotation.contentText?.GetStyleJson()?.json?.toString()

        if (attrTextStyleJson != null) {
            _pastAttrContent = attrTextStyleJson
        }
    }

    /**
     * Refreshes the icon and the font, then reloads Quill only in the split window, only when a
     * pause snapshot exists and only when the style JSON changed since that pause. Purchase data
     * is refreshed on every resume.
     */
    override fun onResume(owner: LifecycleOwner) {
        _noteEditorStateModel.value.annotation?.imageDrawable?.value =
            NoteIconsRepo.getIconDrawableFromOtAnnotation(annotation.otAnnotation)
        setFontForEditor()
        val newStyle = annotation.otAnnotation.contentText?.GetStyleJson()?.json?.toString()

        val oldStyle = _pastAttrContent
        if (oldStyle != null && containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW && oldStyle != newStyle) {
            refreshSplitWindowQuillEditor()
        }

        getEnhancedNotesPurchaseData()
    }

    companion object {
        /**
         * Blank results, an empty JSON string or "null" copy nothing. Otherwise the JSON's text
         * and html fields go to the clipboard: both with enhanced notes, text alone without. A
         * parse error is swallowed, and the context menu is hidden in every case.
         */
        private fun onCutResult(model: NoteEditorViewModel, value: String?) {
            if (value != null && !value.isBlank() && value != "\"\"" && value != "null") {
                try {
                    val copiedJson = JSONObject(value)
                    val copiedText = copiedJson.optString("text")
                    val copiedHtml = copiedJson.optString("html")
                    if (model.enhancedNotesEnabled) {
                        TextUtils.copyHTMLToClipboard(
                        QuabeVioApplication.getInstance(),
                        copiedHtml,
                        copiedText
                        )
                    } else {
                        TextUtils.copyToClipboard(
                        QuabeVioApplication.getInstance(),
                        copiedText
                        )
                    }
                } catch (t: JSONException) {

                }
            }
            model.updateQuillEditorStateModel(showTextSelectionContextMenu = false)
        } // onCutResult

        /**
         * Follows the same rules as onCutResult: empty or "null" results copy nothing, parse
         * errors are swallowed, and the menu is always hidden.
         */
        private fun onCopyResult(model: NoteEditorViewModel, value: String?) {
            if (value != null && !value.isBlank() && value != "\"\"" && value != "null") {
                try {
                    val copiedJson = JSONObject(value)
                    val copiedText = copiedJson.optString("text")
                    val copiedHtml = copiedJson.optString("html")
                        if (model.enhancedNotesEnabled) {
                            TextUtils.copyHTMLToClipboard(
                                QuabeVioApplication.getInstance(),
                                copiedHtml,
                                copiedText
                            )
                        } else {
                            TextUtils.copyToClipboard(
                                QuabeVioApplication.getInstance(),
                                copiedText
                            )
                        }
                    } catch (t: JSONException) {

                    }
            }
            model.updateQuillEditorStateModel(showTextSelectionContextMenu = false)
        } // onCopyResult
    }

}
