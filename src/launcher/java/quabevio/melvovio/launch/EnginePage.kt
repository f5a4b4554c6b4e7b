package quabevio.melvovio.launch

import android.os.Handler
import android.util.Base64
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * A stand-in for the reader's engine page (assets/bundled/engine/webTextView.html), as no script runs
 * on Robolectric: once the page is loaded it reports WEB_TEXT_VIEW_PAGE_LOADED through the web view's
 * JavaScript interface, as the page does on DOMContentLoaded, and answers a location change as the page does
 * when it lacks the location's anchor, and once the content is added reports that location as the one shown
 * (WINDOW_LOCATION_UPDATE, as the page reports what it shows); each script handed to the web view is printed (markup left out, shortened).
 * A start step `select <book>.<chapter>.<verse> <words>` reports a selection of those words as the page does.
 * Markup that a screen hands to a web view (e.g. a message's text) is printed as its text.
 */
@Implements(WebView::class)
class EnginePage : ShadowWebView() {
    @Implementation
    override fun loadUrl(url: String?) {
        super.loadUrl(url)
        if (url?.endsWith("/engine/webTextView.html") != true) return
        println("[start]   engine page: loaded")
        shown = this
        report("""{"mName":"WEB_TEXT_VIEW_PAGE_LOADED","mData":null}""")
    }

    @Implementation
    override fun loadData(data: String?, mimeType: String?, encoding: String?) {
        super.loadData(data, mimeType, encoding)
        val page = if (encoding == "base64") String(Base64.decode(data.orEmpty(), Base64.DEFAULT)) else data.orEmpty()
        println("[start]   web page: " + page.replace(Regex("(?s)<style.*?</style>|<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim().take(160))
    }

    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        println("[start]   web page: " + data.orEmpty().replace(Regex("(?s)<style.*?</style>|<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim().take(160))
    }

    @Implementation
    override fun evaluateJavascript(script: String?, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        println("[start]   js: " + script.orEmpty().replace(Regex("<[^>]*>"), "").take(160))
        // the content added is shown from the location asked for
        if (script.orEmpty().startsWith("webTextView.addContent(") && asked != null) {
            report("""{"mName":"WINDOW_LOCATION_UPDATE","mData":{"start":$asked,"end":$asked}}""")
            asked = null
        }
        // the page holds no anchor, so it hands the location back for the core to load its content (stage two)
        val change = Regex("""^BiblePlus\.TextView\.Location\.beginChangeLocation\((.*), '([^']*)'\);?$""").find(script.orEmpty()) ?: return
        asked = change.groupValues[1]
        report("""{"mName":"WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE","mData":{"guid":"${change.groupValues[2]}","location":${change.groupValues[1]}}}""")
    }

    fun select(step: String) {
        val (book, chapter, verse) = step.substringBefore(' ').split('.')
        val at = "\"verseLocation\":{\"book\":$book,\"chapter\":$chapter,\"verse\":$verse}"
        report("""{"mName":"WEB_TEXT_VIEW_SELECTION_INFO","mData":{"range":{"start":{"productId":0,"wordLocation":{"blockId":1,"wordId":0},$at},"end":{"productId":0,"wordLocation":{"blockId":1,"wordId":1},$at}},"clientPosition":{"left":40,"top":120,"width":80,"height":20},"selectedText":"${step.substringAfter(' ')}","isVerseSelection":false,"highlightIds":[]}}""")
    }

    /** The location that the last location change asked for, until its content is added. */
    private var asked: String? = null

    companion object {
        /** The engine page last loaded. */
        var shown: EnginePage? = null
    }

    /** Sends [event] as the page does, through the web view's JavaScript interface, once the looper comes to it. */
    private fun report(event: String) = Handler(Looper.getMainLooper()).post {
        val page = getJavascriptInterface("JavaScriptInterface") ?: return@post
        page.javaClass.getMethod("output", String::class.java).invoke(page, event)
    }
}
