package quabevio.melvovio.fragments.drawer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The main screen's left drawer, which holds the drawer fragment; it takes the drawer width that
 * suits the screen.
 */
class DrawerContainerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IDrawerWidthUpdatable {

    override fun updateDrawerWidth() {
        val params = layoutParams ?: return
        params.width = DrawerLayoutUtil.calculateDrawerWidth().toInt()
        layoutParams = params
    }
}
