/*
 * Shows a popup over the verse range selected in a web text engine, previews its text, and copies
 * it to the clipboard or shares it. onCreate reads the isShared argument, which picks the labels,
 * the analytics key and whether a share intent follows the copy. onCreateView reads the
 * selection's start and end into two verse locations. The up and down buttons move only the end
 * location, and every change, including a switch toggle, rebuilds the title and preview through
 * createCopyTitle and getSelectedText. The copy action sets isCopied before closing so that
 * onDestroy logs a dismiss event only when the popup closed without it.
 */
package quabevio.melvovio.fragments

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.epub.EPubWindowManager
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment
import quabevio.melvovio.util.ShareUtils
import quabevio.melvovio.util.TextUtils
import quabevio.melvovio.views.util.otFragmentViewWrapper

import core.otBook.location.otVerseLocation
import core.otFoundation.analytics.AnalyticsParam

import unnamed.CopyOptions
import unnamed.AppSession
import unnamed.VerseRangeFormatter
import unnamed.VerseTextBuilder
import unnamed.OtString

class CopyVersePopupFragment : OTFragment(),
    View.OnClickListener {
    /**
     * Starts at 1 and changes by one per up or down press; it is only reported to analytics and is
     * not recomputed from the locations.
     */
    private var mVerseCount = 1
    private var mTextEngineFragment: WebTextEngineFragment? = null
    private lateinit var body: ViewGroup
    private lateinit var up: ImageButton
    private lateinit var down: ImageButton
    private lateinit var copy: Button
    private lateinit var mVerseRange: TextView
    private lateinit var mVerseNumberSwitch: SwitchCompat
    private lateinit var mTranslationSwitch: SwitchCompat
    private lateinit var mVerseContent: TextView
    private lateinit var mTitleView: BaseTextView
    /**
     * Both ends are changed in place by IncrementVerse and DecrementVerse, and only the end ever
     * moves; either stays null if reading the selection failed in onCreateView.
     */
    private var mStartLocation: otVerseLocation? = null
    private var mEndLocation: otVerseLocation? = null
    private var isShared = false
    private var isCopied = false
    /**
     * Stays empty unless onCreate finds an arguments bundle.
     */
    private var analyticsContextKey: String = ""
    private fun createCopyText(text: String): String {
        // trimIndent drops the blank first line and the whitespace-only last line, so plain text
        // "a" comes back as "a"; an indent shared by every line of the text is also removed.
        return "\n$text\n     ".trimIndent()
    }

    private fun createCopyTitle(): String {
        val versePosition = createTitle()
        var translation: String? = ""
        // The abbreviation is added only while the translation switch is on; a missing fragment,
        // view or document gives null, which becomes "" so the plain range is returned.
        if (mTranslationSwitch.isChecked) {
            translation = mTextEngineFragment?.webTextView?.GetDocument()?.GetAbbreviation()
            if (translation == null) {
                translation = ""
            }
        }
        if (translation != "") {
            return "$versePosition ($translation)"
        }
        return versePosition
    }

    private fun createTitle(): String {
        var v = ""
        try {
            // A null start also takes this branch, where the !! throws; the exception is logged
            // and the title stays "".
            if (mStartLocation == null || mStartLocation!!.IsEqual(mEndLocation)) {
                v = mStartLocation!!.GetDisplayString(true).toString()
            } else {
                val vs = mStartLocation!!.GetDisplayString(false).toString()
                // fall back to the start verse alone if the end verse can't be described
                v = vs
                val ve = mEndLocation!!.GetDisplayString(false).toString()
                v = String.format("%s — %s", vs, ve)
            }
        }
        catch (ex: Throwable){
            CrashlyticsDelegate.logException(ex)
        }
        return v
    }

    /**
     * Builds plain text for the current range, with options taken from the two switches, and
     * returns "" after logging if any step throws.
     */
    private fun getSelectedText(): CharSequence {
        var chrSequence = ""
        try {
            val verses = String.format(
                "\n%s",
                VerseRangeFormatter.format(mStartLocation, mEndLocation)
            )
            val doc = mTextEngineFragment?.webTextView?.GetDocument()
            val options = CopyOptions.create()
            options.isPlainText = true
            // Forces a newline between verses whatever separator CopyOptions.create gives by
            // default.
            if ("\n" != options.separator) {
                options.separator = "\n"
            }
            options.isIncludeHeader = false
            options.isShowVerseNumbers = mVerseNumberSwitch.isChecked
            options.isShowTranslation = mTranslationSwitch.isChecked
            options.isShared = isShared
            // Stays -1 when there is no document to take an id from.
            var objectId: Long = -1
            if (doc != null) {
                objectId = doc.GetObjectId()
            }
            val dbVerses: OtString =
                VerseTextBuilder(objectId, OtString(verses),mStartLocation, mEndLocation, options).build()
            // The builder's output is treated as HTML and turned into plain text, so markup does
            // not reach the preview or the clipboard.
            chrSequence = Html.fromHtml(dbVerses.toString(), Html.FROM_HTML_MODE_LEGACY).toString()
        }
        catch (ex: Throwable){
            CrashlyticsDelegate.logException(ex)
        }
        return chrSequence
    }

    private fun setContent(content: String) {
        mVerseContent.text = content
    }

    private fun setTitle(str: String) {
        mVerseRange.text = str
    }

    override fun onBackPressed() {
        container.pop(this)
    }

    override fun getOverrideToolBar(): RelativeLayout? = null

    /**
     * Nothing to reset; all state is rebuilt from the selection when the view is created.
     */
    override fun reset() {}

    override fun onClick(v: View) {
        when (v.id) {
            R.id.up -> {
                // Extends only the end of the range; no upper bound is checked here.
                mEndLocation?.IncrementVerse()
                setTitle(createCopyTitle())
                setContent(getSelectedText().toString())
                mVerseCount++
                AnalyticsDelegate.logEvent(analyticsContextKey, "increased_verse_range")
            }
            // Needs both ends and will not shrink the range below a single verse, which is when
            // start equals end.
            R.id.down -> if (mStartLocation != null && mEndLocation != null) {
                if (!mStartLocation!!.IsEqual(mEndLocation)) {
                    mEndLocation!!.DecrementVerse()
                    setTitle(createCopyTitle())
                    setContent(getSelectedText().toString())
                    mVerseCount--
                    AnalyticsDelegate.logEvent(analyticsContextKey, "decreased_verse_range")
                }
            }
            R.id.copy -> {
                if (isShared) {
                    AnalyticsDelegate.logEvent(analyticsContextKey, "share_text",
                        AnalyticsParam("verse_count", mVerseCount))
                }
                else{
                    AnalyticsDelegate.logEvent(analyticsContextKey, "copy_text",
                        AnalyticsParam("verse_count", mVerseCount))
                }
                // The text is rebuilt here from the current locations and switches rather than
                // read back from the preview.
                val content = createCopyText(getSelectedText().toString())
                val context = v.context
                TextUtils.copyToClipboard(context, content)
                mTextEngineFragment?.ClearSelection()
                // In share mode the share intent needs both ends; without them only the clipboard
                // copy happens.
                if(isShared && mStartLocation != null && mEndLocation != null) {
                    ShareUtils.createShareIntent(
                        context, mTextEngineFragment, false, mStartLocation!!, mEndLocation!!,
                        createTitle(), getSelectedText().toString()
                    )
                }
                // Must be set before pop so that onDestroy skips the dismiss event.
                isCopied = true
                container.pop(this)
            }
        }
    }

    /**
     * Both switch handlers ignore their arguments; createCopyTitle and getSelectedText read the
     * switch state directly.
     */
    private fun onVerseNumberChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        setTitle(createCopyTitle())
        setContent(getSelectedText().toString())
    }

    private fun onTranslationChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        setTitle(createCopyTitle())
        setContent(getSelectedText().toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The flag defaults to false, and with no arguments at all the analytics key stays
            // empty.
            isShared = requireArguments().getBoolean("isShared", false)
            analyticsContextKey = if (isShared) {
                "share_verse_popup"
            } else {
                "copy_verse_popup"
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        body = inflater.inflate(R.layout.copy_dialog, container, false) as ViewGroup
        up = body.findViewById(R.id.up)
        down = body.findViewById(R.id.down)
        copy = body.findViewById(R.id.copy)
        mVerseRange = body.findViewById(R.id.verse_range)
        mVerseNumberSwitch = body.findViewById(R.id.verse_number_switch)
        mTranslationSwitch = body.findViewById(R.id.translation_switch)
        mVerseContent = body.findViewById(R.id.verse_content)
        up.setOnClickListener(this)
        down.setOnClickListener(this)
        copy.setOnClickListener(this)
        // mTextEngineId comes from the base class; the popup works on that window's web fragment.
        mTextEngineFragment =  EPubWindowManager.Instance().getView(mTextEngineId).webFragment
        try {
            // Each end is read in its own try, so a failure on one leaves only that location null;
            // the !! throws when no fragment was found.
            mStartLocation = mTextEngineFragment?.GetSelectedStartPosition()!!.toVerseLocation()
        } catch (ex: Throwable) {
            CrashlyticsDelegate.logException(ex)
        }
        try {
            mEndLocation = mTextEngineFragment?.GetSelectedEndPosition()!!.toVerseLocation()
        } catch (ex: Throwable) {
            CrashlyticsDelegate.logException(ex)
        }
        if (isShared){
            copy.text = getString(R.string.share)
        }
        // Keeps a toolbar layout id already set on the fragment and otherwise uses the generic
        // toolbar with no options.
        mToolbarID =
            if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_generic_no_options
        mToolbarView = inflater.inflate(mToolbarID, null)
        mTitleView = mToolbarView.findViewById(R.id.note_title) as BaseTextView
        if (isShared){
            mTitleView.setText(R.string.share)
        }
        else {
            mTitleView.setText(R.string.copy_verse)
        }
        val close: ImageView = mToolbarView.findViewById(R.id.image) as ImageView
        close.setImageResource(R.drawable.ic_close_grey_24dp)
        close.setOnClickListener { onBackPressed() }
        val su = AppSession.getInstance()
        // stored setting: include verse numbers
        val verseNumberSwitchPreference = su.getBoolean(1292, false)
        // The stored value is applied before the listener is attached, so this initial setting
        // does not trigger a refresh.
        mVerseNumberSwitch.isChecked = verseNumberSwitchPreference
        mVerseNumberSwitch.setOnCheckedChangeListener { buttonView, isChecked -> onVerseNumberChecked(buttonView, isChecked) }
        // stored setting: include translation name
        val translationSwitchPreference = AppSession.getInstance()
            .getBoolean(1293, false)
        mTranslationSwitch.isChecked = translationSwitchPreference
        mTranslationSwitch.setOnCheckedChangeListener { buttonView, isChecked -> onTranslationChecked(buttonView, isChecked) }
        // The inflated body is placed inside this wrapper, and the wrapper is what the fragment
        // returns as its view.
        wrapper = otFragmentViewWrapper(activity, this)
        wrapper.addView(body)
        return wrapper
    }

    override fun onDestroy() {
        // Logged when the popup closes by back or the close icon, since only the copy action sets
        // isCopied.
        if(!isCopied){
            AnalyticsDelegate.logEvent(analyticsContextKey, "dismiss")
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // onCreateView fills in neither field, so the first title and preview appear here; they
        // are also rebuilt on each later resume.
        setTitle(createCopyTitle())
        setContent(getSelectedText().toString())
    }
}
