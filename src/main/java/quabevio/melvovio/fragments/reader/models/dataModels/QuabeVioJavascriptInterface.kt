/*
 * Bridge object exposed to page JavaScript; output and postCustom pass the page's string straight
 * to the supplied callbacks. WebView invokes these methods on its own background thread, not the
 * main thread.
 */
package quabevio.melvovio.fragments.reader.models.dataModels

import android.webkit.JavascriptInterface

data class QuabeVioJavascriptInterface(
    val output: (String?) -> Unit,
    val postCustom: (String?) -> Unit
) {

    @JavascriptInterface
    fun debug(){
    }


    @JavascriptInterface
    fun output(data:String?){
        // invoke targets the constructor property of the same name, not this method, so there is
        // no recursion.
        output.invoke(data)
    }

    @JavascriptInterface
    fun textSelectionChanged(){
    }

    /**
     * Forwards a custom message from the page to [postCustom].
     */
    @JavascriptInterface
    fun postCustom(data:String?){
        postCustom.invoke(data)
    }

    @JavascriptInterface
    fun processHTML(html: String?) {
    }

}
