/*
 * Builds the Quill editor WebView for Compose. Creation is first reported to the note editor state
 * model. The view's client waits for the Quill page to finish loading, then pushes the theme, base
 * size, font and note text into the page through the JavaScript interface, and finally marks
 * loading as finished. The client blocks navigation away from the Quill page and logs load errors.
 * The new view is stored in the shared WebView state, which is where loadQuillUrl finds it to
 * switch pages later.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import android.content.Context
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState

import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel
import quabevio.melvovio.fragments.annotations.models.stateModels.QuillEditorStateModel
import quabevio.melvovio.logging.CoreLogger

import org.apache.commons.text.StringEscapeUtils

internal class QuillWebViewFactory(
    private val editStateModel: NoteEditorStateModel,
    private val webView: MutableState<WebView?>,
    private val quillUrl: MutableState<String>,
    private val quillStateModel: QuillEditorStateModel,
    private val bgColorCssHex: MutableState<String>,
    private val caretColorCssHex: MutableState<String>,
    private val textColorCssHex: MutableState<String>,
    private val verseLinkColorCssHex: MutableState<String>,
    private val themeId: Int
): (Context) -> QuillEditorWebView {

    override fun invoke(context: Context): QuillEditorWebView {
        // This is the same creation signal that loadQuillUrl sends before it reloads, so both ways
        // of loading start from the same editor state.
        editStateModel.onQuillEditorIsBeingCreated()
        return context
            .createWebView(
                WebViewProps(
                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: android.webkit.WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            // The URL state is read when the callback runs, not when the view is
                            // built. A page switched later by loadQuillUrl is therefore set up
                            // too, and any other finished page is ignored.
                            if (url == quillUrl.value) {
                                // The note text is JSON-escaped so that quotes, backslashes and
                                // newlines survive inside the double-quoted JavaScript string. For
                                // example, He said "hi" becomes He said \"hi\". A missing
                                // annotation or missing content gives empty start text.
                                val jsString = editStateModel
                                    .annotation
                                    ?.otAnnotation
                                    ?.contentText
                                    ?.GetString()
                                    ?.let { StringEscapeUtils.escapeJson(it) }
                                    ?: ""
                                quillStateModel.quillJavascriptInterface.callJSMethod(
                                    "setTheme(\"${bgColorCssHex.value}\", \"${caretColorCssHex.value}\", \"${textColorCssHex.value}\", \"${verseLinkColorCssHex.value}\", $themeId);"
                                )
                                quillStateModel.quillJavascriptInterface.callJSMethod(
                                    "setBaseSize(${editStateModel.baseSize});"
                                )
                                quillStateModel.quillJavascriptInterface.callJSMethod(
                                    "setFontFamily(\"${editStateModel.fontFamilyEnum.fontName}\");"
                                )
                                // This is the last of the four calls. quillFinishedLoading runs
                                // only from the callback given to this start-text call, after
                                // theme, size and font have been sent.
                                quillStateModel.quillJavascriptInterface.callJSMethod(
                                    "setStartText(\"$jsString\");"
                                ) {
                                    quillStateModel.quillJavascriptInterface.quillFinishedLoading()
                                }
                            }
                        }

                        // Only the Quill page itself is loaded inside the editor.
                        override fun shouldOverrideUrlLoading(
                            view: WebView?,
                            request: WebResourceRequest?
                        ): Boolean {
                            // Returning true blocks the load. A null request compares null with
                            // the URL, so it is blocked as well.
                            return request?.url?.toString() != quillUrl.value
                        }

                        override fun onReceivedError(
                            view: android.webkit.WebView?,
                            request: WebResourceRequest?,
                            error: WebResourceError?
                        ) {
                            // A null error or a null description is logged as an empty message.
                            val description = error?.description?.toString() ?: ""
                            CoreLogger.LogMessage(description, "note_editor", 4)

                        }
                    },
                    state = quillStateModel,
                    url = quillUrl,
                    context = context
                )
            ).also {
                // Storing the view in the shared state lets loadQuillUrl reload it when the notes
                // mode changes.
                webView.value = it
            }
    }
}
