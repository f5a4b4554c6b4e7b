/*
 * Bundles in one immutable value what highlight creation shows: an annotation that may be null, a
 * name, highlighter choices and verse-range flags, plus callbacks that send user actions to
 * whoever built it. The two navigation callbacks take the navigation step itself as a lambda.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import unnamed.Annotation
import unnamed.Highlighter

/**
 * Equality and copy cover the function fields too, so instances holding different lambda objects
 * compare unequal.
 */
data class AnnotationCreateHighlightStateModel(
    val annotation: Annotation?,
    val highlightName: String,
    val highlighters: List<Highlighter>,
    val isVerseHyperlinkHighlight: Boolean,
    val verseLabel: String,
    val decreaseVerseRangeEnabled: Boolean,
    val showDeletePreviousHighlight: Boolean,
    val updateHighlightName: (String) -> Unit,
    val increaseVerseRange: () -> Unit,
    val decreaseVerseRange: () -> Unit,
    val onHighlighterChosen: (Highlighter) -> Unit,
    val onCancelCreation: () -> Unit,
    val onDeletePreviousHighlight: () -> Unit,
    val mapVerse: () -> Unit,
    val onNavigateToNoteEdit: (navigate: () -> Unit) -> Unit,
    val onNavigateToTextStyle: (navigate: () -> Unit) -> Unit,
    val postValueToEventFlow: (EventType) -> Unit,
)
