/*
 * Shows an HTML sample of a product in a WebView. onViewCreated reads the product id, title and
 * sample URL from the arguments, hides the activity toolbar and hands the request to PreviewUtil,
 * with this fragment as the PreviewLoaded listener. onLoaded reads the returned HTML file on an IO
 * coroutine, then loads it on the main thread with a file base URL, while onLoadFailed swaps the
 * spinner for the error group. The WebView stays invisible until the page has finished and the
 * script from createThemedJavascript has run.
 */
package quabevio.melvovio.store.fragments

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.store.util.PreviewLoaded
import quabevio.melvovio.store.util.PreviewUtil
import quabevio.melvovio.util.ReadingModeUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.SettingsManager
import unnamed.newBuilderMixedFive
import unnamed.StringFormatHelper
import unnamed.JsonScalarValue

class PreviewFragment : OTFragment(), PreviewLoaded {

    /**
     * Assigned in onViewCreated, so loadPreview and the listener callbacks must only run after
     * that point.
     */
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var errorGroup: Group

    /**
     * Builds script text run after each page load. It optionally marks the body for night theme,
     * paints the document background from the theme colour, injects engine.css and the user
     * stylesheet, and strips href from every anchor so preview links lead nowhere.
     */
    fun createThemedJavascript (): String {
        val renOSR = SettingsManager.getInstance()
            .buildStylesheet(1)
        val userCSS = (renOSR.ToOTString().ToJsonValue() as JsonScalarValue).value as String
        // The stylesheet value is spliced directly after "styleTag.innerHTML = ", so real and
        // escaped newlines and tabs are removed to keep it on one script line.
        var strippedCSS = userCSS.replace("\n", "")
        strippedCSS = strippedCSS.replace("\\n", "")
        strippedCSS = strippedCSS.replace("\t", "")
        strippedCSS = strippedCSS.replace("\\t", "")

        //set background-color of html doc =====
        val sb = StringBuilder()
        if (ReadingModeUtils.getInstance().isDarkMode()) {
            sb.append("document.body.setAttribute('data-theme-name', 'night');\n")
        }
        val typedValueMainBackColor = TypedValue()
        context?.theme?.resolveAttribute(R.attr.OT_DATA_otColorValues_mainBackColor, typedValueMainBackColor, true)
        // Masking drops alpha; the shifts below split out the red, green and blue bytes, e.g.
        // 0xFF202830 becomes 0x202830, giving 32, 40 and 48.
        val colorMainBackColor = typedValueMainBackColor.data and 0x00ffffff
        sb.append(newBuilderMixedFive(
            "document.documentElement.style.setProperty('background-color', 'rgb(",
            colorMainBackColor shr 16 and 255,
            colorMainBackColor shr 8 and 255,
            ", ",
            ", ").append(colorMainBackColor shr 0 and 255).append(")');\n").toString())
        // If a book_style element exists, the result is engine.css link, user style, then book
        // style in head order; otherwise both tags are appended at the end.
        sb.append("document.body.style.setProperty('background-color', 'transparent');\ndocument.body.style.setProperty('margin', '0px');\ndocument.body.setAttribute('data-orientation', 'vertical');\nvar cssTag = document.createElement('link');\ncssTag.setAttribute('type', 'text/css');\ncssTag.setAttribute('href', '../style/engine.css');\ncssTag.setAttribute('rel', 'stylesheet');\n\nvar styleTag = document.createElement('style');\nstyleTag.setAttribute('data-styleid', 'user_settings');\nstyleTag.innerHTML = ")
            .append(strippedCSS)
            .append(";\n\nvar existingStyle = document.head.querySelector('[data-styleid=\"book_style\"]');\nif (existingStyle) { document.head.insertBefore(styleTag, existingStyle); document.head.insertBefore(cssTag, styleTag); }\nelse { document.head.appendChild(cssTag); document.head.appendChild(styleTag); }\n\nvar elements = document.getElementsByTagName('a');\nfor (var i=0; i<elements.length; i++) {\nvar element = elements[i];\nelement.removeAttribute('href');\n}\n\n")

        return sb.toString()
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun reset() {

    }

    override fun onBackPressed() {
        container.pop(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ebook_preview, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val backArrow = view.findViewById<View>(R.id.back_arrow)
        val previewTextView = view.findViewById<TextView>(R.id.preview_label)
        val titleTextView = view.findViewById<TextView>(R.id.title)
        webView = view.findViewById(R.id.web_view)
        progressBar = view.findViewById(R.id.progress_bar)
        errorGroup = view.findViewById(R.id.error_group)

        val unknown = getString(R.string.unknown)
        // Missing arguments fall back to -1, the unknown string and an empty URL; loadPreview
        // treats -1 and a blank URL as failure.
        val productId = arguments?.getLong(KEY_PRODUCT_ID, -1L) ?: -1L
        val title = arguments?.getString(KEY_TITLE, unknown) ?: unknown
        val sampleUrl = arguments?.getString(KEY_SAMPLE_URL, "") ?: ""

        previewTextView.text = getString(R.string.preview_title) + ": "
        titleTextView.text = title
        backArrow.setOnClickListener { onBackPressed() }

        // hide nav bar/shadow while viewing preview
        if (inActivity() && activity is OTFragmentActivity) {
            val fragmentActivity: OTFragmentActivity = activity as OTFragmentActivity
            fragmentActivity.hideToolbar()
            fragmentActivity.hideToolbarShadow()
        }

        webView.settings.setJavaScriptEnabled(true)
        // The spinner is hidden and the page revealed only in the evaluateJavascript callback, so
        // the unstyled page is never shown.
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                val jsToApply = createThemedJavascript()
                webView.evaluateJavascript(jsToApply) {
                    webView.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                }
            }
        })
        webView.setVisibility(View.INVISIBLE)

        loadPreview(productId, sampleUrl);
    }

    private fun loadPreview(productId: Long, sampleUrl: String) {
        progressBar.visibility = View.VISIBLE
        errorGroup.visibility = View.GONE

        // Without a context, a non-blank URL and a real id, the error group is shown at once and
        // PreviewUtil is never called.
        if (context == null || sampleUrl.isBlank() || productId == -1L) {
            onLoadFailed()
            return
        }

        PreviewUtil.loadPreview(productId, sampleUrl, this)
    }

    override fun onLoaded(htmlFile: File) {
        // Drops the last 11 characters of the file path; the rest becomes the base URL, against
        // which relative references such as the injected ../style/engine.css resolve.
        val path = htmlFile.path.subSequence(0, htmlFile.path.length - 11).toString();

        // File reading runs on Dispatchers.IO, and the nested launch returns to Main because the
        // WebView may only be touched there.
        GlobalScope.launch(context = Dispatchers.IO) {
            var text = readTextFromFile(htmlFile);

            launch(context = Dispatchers.Main) {
                // An empty result, including one from a read that failed before any line, is
                // reported as a load failure.
                if (text.isNotEmpty()) {
                    webView.loadDataWithBaseURL(
                        StringFormatHelper.concatTwoStrings("file://", path),
                        text,
                        "text/html",
                        "utf-8",
                        null)
                } else {
                    onLoadFailed()
                }
            }
        }
    }

    override fun onLoadFailed() {
        progressBar.visibility = View.GONE
        errorGroup.visibility = View.VISIBLE
    }

    /**
     * readLine strips line terminators and lines are joined with no separator, so the HTML arrives
     * as one line. On any exception the text read so far is returned.
     */
    private fun readTextFromFile(file: File): String {
        var fin: FileInputStream? = null
        var isr: InputStreamReader? = null
        var br: BufferedReader? = null

        val sb = StringBuilder()

        try {
            fin = FileInputStream(file.path)
            isr = InputStreamReader(fin)
            br = BufferedReader(isr)

            var line: String? = br.readLine()

            while (line != null) {
                sb.append(line)
                line = br.readLine()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fin?.close()
            isr?.close()
            br?.close()
        }
        return sb.toString()
    }
}
