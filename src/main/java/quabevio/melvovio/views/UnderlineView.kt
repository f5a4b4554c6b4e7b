/*
 * Overlay view that paints a tinted drawable beneath a span of another TextView's text. onLayout
 * turns startOffset and endOffset into x positions through the text's Layout, and onDraw stretches
 * the drawable between them across the view's full height. Positions are computed only in
 * onLayout, so changes to textView or the offsets appear after the next layout pass.
 */
package quabevio.melvovio.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import quabevio.melvovio.R

/**
 * Draws an underline drawable between two character offsets of a TextView.
 */
class UnderlineView : View {

    /**
     * This constructor skips init, so underlineDrawable stays null unless assigned.
     */
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs)
    }

    var textView: TextView? = null
    var underlineDrawable: Drawable? = null
    var startOffset: Int = 0
    var endOffset: Int = 0
    var startX: Int = 0
    var endX: Int = 0
    var tint = Color.WHITE

    fun init(attrs: AttributeSet?) {
        val a = getContext().theme.obtainStyledAttributes(
            attrs, R.styleable.UnderlineView, 0, 0
        )
        try {
            // Custom attrs
            underlineDrawable = a.getDrawable(R.styleable.UnderlineView_drawable)
        } finally {
            a.recycle()
        }

    }

    private fun findStartX(): Int {
        val tv: TextView?
        tv = textView
        if (tv == null) {
            return 0
        }
        // Returns zero while the text has no Layout; otherwise it returns the pixel x of the
        // offset's leading edge, e.g. offset 5 gives the left edge of the sixth character.
        return tv.layout?.getPrimaryHorizontal(startOffset)?.toInt() ?: return 0
    }

    private fun findEndX(): Int {
        val tv: TextView?
        tv = textView
        if (tv == null) {
            return 0
        }
        return tv.layout?.getPrimaryHorizontal(endOffset)?.toInt() ?: return 0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas);
        if (underlineDrawable != null && textView != null) {
            val left = startX
            val right = endX
            val bottom = height
            val top = 0
            // The tint is reapplied on every draw, so a new tint shows at the next invalidate.
            underlineDrawable?.setTint(tint)
            underlineDrawable?.setBounds(left, top, right, bottom)
            underlineDrawable?.draw(canvas)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        startX = findStartX()
        endX = findEndX();
    }
}
