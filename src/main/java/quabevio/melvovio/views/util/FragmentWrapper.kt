/*
 * A vertical LinearLayout that takes its background color from a theme attribute given by the
 * currently tracked fragment container. All three constructors run the same setup, so the color
 * depends on which container is current when the view is created. If there is no container, or it
 * has no attribute, the default background stays.
 */
package quabevio.melvovio.views.util

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import quabevio.melvovio.fragments.containers.FragmentContainerTracker

class FragmentWrapper : LinearLayout
{
    constructor(context: Context) : super(context)
    {
        orientation = VERTICAL
        // The container is read only at construction, so a later change of the current container
        // does not restyle this view.
        FragmentContainerTracker.currentContainer()?.backgroundAttribute?.also { backgroundAttr ->
            TypedValue().apply {
                // With resolveRefs true, references resolve to their final value. If resolution
                // fails, data keeps its default of 0, which gives a transparent ColorDrawable.
                context.theme.resolveAttribute(backgroundAttr, this, true)
            }.data.also { backgroundColor ->
                background = ColorDrawable(backgroundColor)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    {
        orientation = VERTICAL
        // This is the same setup as above, reached by XML inflation, which passes the attribute
        // set.
        FragmentContainerTracker.currentContainer()?.backgroundAttribute?.also { backgroundAttr ->
            TypedValue().apply {
                context.theme.resolveAttribute(backgroundAttr, this, true)
            }.data.also { backgroundColor ->
                background = ColorDrawable(backgroundColor)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {
        orientation = VERTICAL
        // This is the same setup again, for callers that pass a default style attribute.
        FragmentContainerTracker.currentContainer()?.backgroundAttribute?.also { backgroundAttr ->
            TypedValue().apply {
                context.theme.resolveAttribute(backgroundAttr, this, true)
            }.data.also { backgroundColor ->
                background = ColorDrawable(backgroundColor)
            }
        }
    }
}
