/*
 * Bridges a WebView page and Kotlin in both directions. Each annotated method is called by page
 * script and passes its arguments unchanged to the matching private constructor lambda. Calls
 * toward the page go through evaluateJsMethod. The host has to store that function with
 * setEvaluateJavascriptMethodReference first; until then, both callJSMethod overloads do nothing.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

import android.webkit.JavascriptInterface
import android.webkit.ValueCallback

data class QuillJavascriptInterface(
    private val quillFinishedLoading: () -> Unit,
    private val deltasChanged: (delta: String?, idInt: Int) -> Unit,
    private val updateCurrentFormats: (formatString: String) -> Unit,
    private val editorFocused: () -> Unit,
    private val updateTextSelectionRect: (left: Int, right: Int, top: Int, bottom: Int) -> Unit,
    private val hideTextSelectionMenu: () -> Unit,
    private val shortcutKeyCalled: (bind: String) -> Unit,
    private val verseLinkClicked: (passageId: String, left: Int, right: Int, top: Int, bottom: Int) -> Unit,
    private val outwardLinkClicked: (url: String) -> Unit,
    private val newCursorBounds: (left: Float, right: Float, top: Float, bottom: Float) -> Unit,
    private val updateContainerHeight: (height: Float) -> Unit
    ) {

    /**
     * Stays null until the setter runs. The setter's parameter takes a nullable callback, and
     * Kotlin still allows it to be assigned here.
     */
    private var evaluateJsMethod: ((jsFunctionCall: String, jsCallBack: ValueCallback<String>) -> Unit)? = null

    fun callJSMethod(jsFunctionCall: String, valueCallback: ValueCallback<String>){
        evaluateJsMethod?.invoke(jsFunctionCall, valueCallback)
    }
    //Call JS calls async JS -- use callback to await for result of JS
    fun callJSMethod(jsFunctionCall: String){
        // Passes onEvaluateResult as the callback, so the script's return value is thrown away.
        evaluateJsMethod?.invoke(jsFunctionCall, ValueCallback<String> { onEvaluateResult(it) })
    }

    /**
     * Android exposes only annotated methods to page script and calls them on a WebView background
     * thread. Any view work in the lambdas needs to switch to the main thread.
     */
    @JavascriptInterface
    fun deltasChanged(contents: String?, seqId: Int){
        deltasChanged.invoke(contents, seqId)
    }

    @JavascriptInterface
    fun editorFocused(){
        editorFocused.invoke()
    }

    @JavascriptInterface
    fun hideTextSelectionMenu(){
        hideTextSelectionMenu.invoke()
    }

    @JavascriptInterface
    fun newCursorBounds(left: Float, right: Float, top: Float, bottom: Float){
        newCursorBounds.invoke(left,right,top,bottom)
    }

    @JavascriptInterface
    fun outwardLinkClicked(link: String){
        outwardLinkClicked.invoke(link)
    }

    @JavascriptInterface
    fun quillFinishedLoading(){
        quillFinishedLoading.invoke()
    }

    /**
     * Replaces any reference set earlier.
     */
    fun setEvaluateJavascriptMethodReference(evaluateMethod: (String, ValueCallback<String>?) -> Unit){
        evaluateJsMethod = evaluateMethod
    }

    @JavascriptInterface
    fun shortcutKeyCalled(action: String){
        shortcutKeyCalled.invoke(action)
    }

    /**
     * Script has to call the bridge name textSelectionRect, which forwards to
     * updateTextSelectionRect.
     */
    @JavascriptInterface
    fun textSelectionRect(left: Int, right: Int, top: Int, bottom: Int){
        updateTextSelectionRect.invoke(left,right,top,bottom)
    }

    @JavascriptInterface
    fun updateContainerHeight(height: Float){
        updateContainerHeight.invoke(height)
    }

    @JavascriptInterface
    fun updateCurrentFormats(formatsJSONString: String){
        updateCurrentFormats.invoke(formatsJSONString)
    }

    @JavascriptInterface
    fun verseLinkClicked(id: String, left: Int, right: Int, top: Int, bottom: Int){
        verseLinkClicked.invoke(id,left,right,top,bottom)
    }

    companion object {
        /** Takes a script result that is not needed, discarding it. */
        @JvmStatic
        fun onEvaluateResult(result: String?) {
        }
    }
}
