/*
 * Inflates a toolbar layout into this frame, then sets its title size, weight and height from the
 * config FragmentContainerTracker reports as current at construction time. Only the two
 * constructors that take attributes call init, which reads the layout id, inflates it, attaches it
 * and styles it. Without a registered container, styling falls back to 16sp regular title text and
 * a 56dp height.
 */
package quabevio.melvovio.fragments.containers

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.util.UIUtils

/**
 * This FrameLayout inflates the toolbar layout given by its first styleable attribute (a generic
 * toolbar without options by default) and styles it using the current FragmentContainerTracker's config.
 */
class FragmentToolbar : FrameLayout {
    /**
     * Only the context is given here, so init never runs and the frame stays empty.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun styleToolbar(toolbar: View) {
        val config = FragmentContainerTracker.currentContainer()
        val titleView = toolbar.findViewById<BaseTextView>(R.id.note_title)
        titleView.textSize = (config?.titleFontSizeSp ?: 16).toFloat()
        titleView.setFamilyAndStyle("SourceSansPro", if (config?.shouldBoldTitle == true) "bold" else "regular")

        toolbar.layoutParams.height = UIUtils.convertDpToPixels((config?.toolbarHeightDp ?: 56).toFloat()).toInt()
        // Reassigning the same params object makes the view request a new layout, so the changed
        // height takes effect.
        toolbar.layoutParams = toolbar.layoutParams
    }

    fun init(attrs: AttributeSet?) {
        val styledAttributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.FragmentToolbar,
            0,
            0,
        )

        try {
            // Index 0 is the first attribute of the FragmentToolbar styleable; when it is absent
            // the generic no-options layout is used.
            val viewToUse = styledAttributes.getResourceId(0, R.layout.nux_toolbar_generic_no_options)
            // Passing this frame as root with attachToRoot false gives the inflated view layout
            // params, which styleToolbar edits before any layout pass.
            val toolbarView = LayoutInflater.from(context).inflate(viewToUse, this, false)
            addView(toolbarView)
            styleToolbar(toolbarView)
        } finally {
            styledAttributes.recycle()
        }
    }
}
