/*
 * Holds one immutable snapshot of the note editor screen: values that drive what is shown (focus,
 * dialogs, loading, font settings, link targets) next to callbacks that the screen invokes to
 * request changes. Flags such as showBibleWebView and showOutwardLinkIntent sit beside matching
 * onBibleWebViewShown and onOutwardUrlLinkShown callbacks.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import androidx.compose.ui.geometry.Rect
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.NoteEditFontFamilyEnum
import core.otBook.location.otVerseLocation

/**
 * annotation, verseLocation and verseLinkLoc may be null, so readers must handle their absence.
 * Data class equality also compares the lambda fields by reference, so two states with equal
 * values but new lambda instances are unequal.
 */
data class NoteEditorStateModel(
    val containingWindowEnum: ContainingWindowEnum,
    val enhancedNotesEnabled: Boolean,
    val annotation: AnnotationItem?,
    val verseLocation: otVerseLocation?,
    val editorIsFocused: Boolean,
    val showEditLabelDialog: Boolean,
    val showDownloadDialog: Boolean,
    val loading: Boolean,
    val baseSize: Int,
    val fontFamilyEnum: NoteEditFontFamilyEnum,
    val overCharLimit: Int,
    val showBibleWebView: Boolean,
    val verseLinkRect: Rect,
    val verseLinkLoc: otVerseLocation?,
    val showOutwardLinkIntent: Boolean,
    val outwardUrlLink: String,
    val toggleEnhancedNotesEnabled: () -> Unit,
    val clearEditorFocus: () -> Unit,
    val onEditorInFocus: () -> Unit,
    val onBibleWebViewShown: () -> Unit,
    val onOutwardUrlLinkShown: () -> Unit,
    val onQuillEditorIsBeingCreated: () -> Unit,
    val updateAnnotationLabel: (String) -> Unit,
    val updateShowEditLabelDialog: (Boolean) -> Unit,
    val updateShowDownloadDialog: (Boolean) -> Unit,
    val downloadAssocDocument: () -> Unit,
    val openDocumentInMain: () -> Unit,
    val openNotesInSplit: () -> Unit,
    val deleteAnnotation: () -> Unit
    )
