// Stand-in for BlurView (eightbitlab.com.blurview), which no registry serves: the app only inflates it
// as a container, so it is a plain FrameLayout that shows its children without the blur.
package eightbitlab.com.blurview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class BlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs)
