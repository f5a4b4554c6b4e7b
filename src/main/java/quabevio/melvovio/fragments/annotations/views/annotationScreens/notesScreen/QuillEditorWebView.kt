/*
 * Builds the WebView that hosts the editor page: it fills its parent, has a transparent background
 * and runs JavaScript. Setup links the model's JavaScript interface both ways, exposing it to the
 * page as "qji" and giving it this view's evaluateJavascript so it can call into the page. It then
 * loads the URL held in the state. WebViewProps groups these inputs for createWebView.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState

import quabevio.melvovio.fragments.annotations.models.stateModels.QuillEditorStateModel

class QuillEditorWebView(
    client: WebViewClient,
    model: QuillEditorStateModel,
    state: MutableState<String>,
    context: Context
) : WebView(context) {
    init {
        setBackgroundColor(Color.TRANSPARENT)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        webViewClient = client
        isVerticalScrollBarEnabled = true
        isHorizontalScrollBarEnabled = true
        settings.javaScriptEnabled = true
        addJavascriptInterface(model.quillJavascriptInterface, "qji")
        model.quillJavascriptInterface.setEvaluateJavascriptMethodReference(this::evaluateJavascript)
        // The interface is registered before this call, so the page loaded here can already see
        // "qji".
        loadUrl(state.value)
    }
}

/** What the note editor's web view is made of: its client, its model and the page to load. */
class WebViewProps(
    val webViewClient: WebViewClient,
    val state: QuillEditorStateModel,
    val url: MutableState<String>,
    val context: Context,
)

/**
 * Builds the view with props.context, not the receiver context.
 */
fun Context.createWebView(props: WebViewProps): QuillEditorWebView =
    QuillEditorWebView(props.webViewClient, props.state, props.url, props.context)
