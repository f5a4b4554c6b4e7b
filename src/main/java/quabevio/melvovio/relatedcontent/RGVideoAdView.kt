package quabevio.melvovio.relatedcontent

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView

/**
 * The resource guide's video promo in a view list: initAd puts the promo (and the popup it
 * opens) in the view.
 */
class RGVideoAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun initAd() {
        removeAllViews()
        addView(ComposeView(context).apply {
            setContent(ComposableSingletonsRGVideoAdViewKt.lambda2)
        })
    }
}
