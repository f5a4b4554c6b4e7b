/*
 * Bundles what a Quill editor view needs: readiness and menu flags, selection and cursor geometry,
 * container size and placement, and callbacks for clipboard actions and location updates.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import quabevio.melvovio.fragments.annotations.models.dataModels.QuillJavascriptInterface

/**
 * Data-class equality also compares the lambda fields, by identity, so equal instances must share
 * the same callback objects.
 */
data class QuillEditorStateModel(
    val quillJavascriptInterface: QuillJavascriptInterface,
    val quillInitialized: Boolean,
    val showTextSelectionContextMenu: Boolean,
    val textSelectionRect: Rect,
    val newCursorBounds: Rect,
    val containerHeight: Float,
    val quillEditorOffset: Offset,
    val quillEditorVisibleRect: Rect,
    val updateShowTextSelectionContextMenu: (Boolean) -> Unit,
    val copy: () -> Unit,
    val cut: () -> Unit,
    val paste: () -> Unit,
    val selectAll: () -> Unit,
    val updateQuillEditorLocation: (Offset, Rect) -> Unit,
)
