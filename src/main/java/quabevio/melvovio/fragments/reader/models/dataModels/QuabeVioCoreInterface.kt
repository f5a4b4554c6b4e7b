/*
 * Binds the core reader's web text view to an Android BibleWebView. Core code calls
 * RunJavascriptOnPage, which flattens line breaks and evaluates the script on the main thread
 * against webTextView, so webTextView must be assigned before scripts have any effect.
 * CustomizeSettingsCSS lets the base class style the stylesheet first, then gathers extra rules in
 * a fresh CustomizeCSSRulesManager and writes them into that stylesheet. The window id is handed
 * to the base class and read back from its mWindowId field.
 */
package quabevio.melvovio.fragments.reader.models.dataModels

import android.content.res.Configuration
import quabevio.melvovio.fragments.reader.view.BibleWebView
import quabevio.melvovio.stylekit.css.CSSRuleKeysEnum
import quabevio.melvovio.stylekit.css.CustomizeCSSRulesManager
import quabevio.melvovio.stylekit.css.GreekFontCSSRule
import quabevio.melvovio.stylekit.css.MarkSearchHitCSSRule
import quabevio.melvovio.stylekit.css.OneColumnCSSRule
import quabevio.melvovio.util.ActivityManager
import core.otBook.location.otVerseLocation
import core.otFoundation.css.otStylesheet
import core.otReader.webTextView.otWebTextView
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.Book
import unnamed.NavigationHistory
import unnamed.MarkerItem
import unnamed.OtString
import unnamed.SettingsManager

class QuabeVioCoreInterface: otWebTextView   {
    /**
     * Target for every script; while it is null, RunJavascriptOnPage still launches a coroutine
     * but evaluates nothing.
     */
    var webTextView: BibleWebView? = null

     /**
      * Initialized after the base constructor has run, so it reads the id the base class stored;
      * being a val, it does not follow later changes to mWindowId.
      */
     val windowId: Long = mWindowId

    // line feed, vertical tab, form feed, carriage return, next line, line and paragraph separators
    private val formateSpecifier:String="\\u000A|\\u000B|\\u000C|\\u000D|\\u0085|\\u2028|\\u2029"
    /**
     * Each separator is matched on its own, so a carriage return followed by a line feed between a
     * and b yields two spaces, not one.
     */
    private val newlinePattern:Pattern = Pattern.compile(formateSpecifier)

     /**
      * Passes the id to the base both as a Long and narrowed with toInt, which keeps only the low
      * 32 bits of larger values.
      */
     constructor(windowId:Long, usageManager: MarkerItem?, historyManager: NavigationHistory?): super(
         windowId, windowId.toInt(), usageManager, historyManager
     )

    constructor(): super()


    // replaces every line break with a space so the script stays on one line
    private fun escapeForJavascript(str:String): String{
        return newlinePattern.matcher(str).replaceAll(" ")
    }

    private fun getVerseFromTextView(docResource: Book?, sourceTextView: otWebTextView?): otVerseLocation? {
        var returnVal: otVerseLocation? = null

        if (sourceTextView != null && docResource != null) {
            if (docResource.HasVerseData()) {

                val verseRep = docResource.verseInfo

                if (verseRep != null) {

                    val document = sourceTextView.GetDocument()
                    val verseBook = document?.content
                    if (verseBook != null) {

                        if (verseBook.HasVerseData()) {

                            val rep = verseBook.verseInfo
                            val startLocation = sourceTextView.GetCurrentStartLocation()
                            val verseLoc = startLocation?.verseLocation

                            if (verseLoc != null && verseRep.containsLocation(verseLoc)) {
                                returnVal = otVerseLocation(
                                    docResource.GetProductId(),
                                    verseLoc.book, verseLoc.chapter, 0, verseLoc.verse
                                )
                            } else {
                                val endLocation = sourceTextView.GetCurrentEndLocation()

                                val locs = rep.getLocationsInRange(
                                    verseLoc,
                                    endLocation?.verseLocation
                                )

                                for (loc in locs.items as ArrayList<otVerseLocation>) {
                                    if (verseRep.containsLocation(loc)) {
                                        returnVal = otVerseLocation(
                                            docResource.GetProductId(),
                                            loc.book, loc.chapter, 0, loc.verse
                                        )
                                        break
                                    }
                                }

                            }
                        }
                    }

                }
            }
        }
        return returnVal
    }

    override fun CustomizeSettingsCSS(stylesheet: otStylesheet?) {
        // The base customization runs first and receives null too; only the rules added here are
        // skipped for a null stylesheet.
        super.CustomizeSettingsCSS(stylesheet)

        if (stylesheet == null){
            return
        }
        val document = this.GetDocument()

        //a setting or the document can force one column,
        //otherwise it depends on the window type and orientation
        var isOneColumn=false
        val settings = SettingsManager.getInstance()
        // A stored boolean setting, default false, that forces one column regardless of document
        // or window.
        val settingsForceOneColumn = settings.readBool(192,false)
        if (settingsForceOneColumn){
            isOneColumn=true
        }else if (document != null){
            val docSupportsOneColumn= document.content?.book?.isForceSingleColumn
            if (docSupportsOneColumn== true){
                isOneColumn=true
            }
        }
        // A null document counts as not a Bible, so it can only keep two columns in landscape.
        val doesSupportTwoColumn=document?.isBible== true

        val isLandScape = ActivityManager.Instance().GetAsQuabeVioMainActivity().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val winType=GetWindowType()
        val onMainOrPopupWindow =winType==1 || winType==2
        val mCSSRulesManager = CustomizeCSSRulesManager()
        // One column applies when forced, when the window type is neither 1 nor 2, or for a
        // non-Bible in portrait. Example: setting off, type 1, non-Bible, portrait gives one
        // column; the same in landscape adds no rule, and so does a Bible in portrait.
        if (isOneColumn || !onMainOrPopupWindow || (!doesSupportTwoColumn && !isLandScape)) {
            val cssRule = OneColumnCSSRule(IsStaticContent())
            mCSSRulesManager.addRule(CSSRuleKeysEnum.ONE_COLUMN, cssRule)
        }

        // The font rule is tied to this window, with the id narrowed to Int.
        val greekFontCssRule = GreekFontCSSRule(mWindowId.toInt())
        mCSSRulesManager.addRule(CSSRuleKeysEnum.GREEK_FONT, greekFontCssRule)

        val mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
        val highlightRule = MarkSearchHitCSSRule(mainActivity)
        mCSSRulesManager.addRule(CSSRuleKeysEnum.GREEK_FONT, highlightRule)
        // Rules are only collected above and are written into the stylesheet here in one step; the
        // manager is not kept afterwards.
        mCSSRulesManager.addRulesToStylesheet(stylesheet)
    }


    override fun RunJavascriptOnPage(javascriptStr: OtString?) {
        // A null script is ignored without error.
        if (javascriptStr != null){
            val escapedJS=this.escapeForJavascript(javascriptStr.value)
            // WebView calls must happen on the main thread, so evaluation is posted there; the
            // caller returns before the script runs, and its result goes to onEvaluateResult,
            // which discards it.
            MainScope().launch(Dispatchers.Main){
                webTextView?.evaluateJavascript(escapedJS) { onEvaluateResult(it) }
            }
        }

    }

    companion object {
        /** Takes a script result that is not needed, discarding it. */
        @JvmStatic
        fun onEvaluateResult(result: String?) {
        }
    }

}
