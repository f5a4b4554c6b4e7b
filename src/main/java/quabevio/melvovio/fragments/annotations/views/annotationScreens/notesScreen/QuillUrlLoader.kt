/*
 * Picks the bundled Quill page for the current notes mode and stores it in the shared URL state.
 * It then reloads the existing WebView only if that WebView is showing a different page.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import android.webkit.WebView

import androidx.compose.runtime.MutableState

import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel

suspend fun loadQuillUrl(
    quillUrl: MutableState<String>,
    editStateModel: NoteEditorStateModel,
    webView: MutableState<WebView?>
) {
    quillUrl.value = if (editStateModel.enhancedNotesEnabled) {
        "file:///android_asset/quill/enhancedNotes.html"
    } else {
        "file:///android_asset/quill/regularNotes.html"
    }

    webView.value?.apply {
        // This check stops a repeat call in the same mode from reloading the page and wiping the
        // editor. If the WebView is still null, only the URL state changes.
        if(quillUrl.value != url) {
            editStateModel.onQuillEditorIsBeingCreated()
            loadUrl(quillUrl.value)
        }
    }
}
