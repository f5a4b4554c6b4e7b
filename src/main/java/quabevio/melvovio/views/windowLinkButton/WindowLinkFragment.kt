/*
 * Shows a hint, a background and a pulsing outline ring around the window link button, driven by
 * tutorial animation callbacks. onViewCreated binds the views and hides all three, and initButton
 * then hands the fragment to the button as its callback. A fade-in start shows the hint and
 * background, and its end starts the pulse; a fade-out start hides the ring, and its end hides
 * everything.
 */
package quabevio.melvovio.views.windowLinkButton

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import quabevio.melvovio.R
import quabevio.melvovio.util.UIUtils

internal class WindowLinkFragment : Fragment(), ITutorialAnimationCallback, IWindowLinkHint {
    /**
     * Kept so cancelAnimateLinkOutline can stop the endless pulse; each animateLinkOutline call
     * replaces it.
     */
    private var mWindowLinkAnimatorSet: AnimatorSet? = null
    private lateinit var mWindowLinkBackground: View
    private lateinit var mWindowLinkButton: WindowLinkButton
    private lateinit var mWindowLinkHint: TextView
    private lateinit var mWindowLinkOutline: View

    /**
     * Animate the animated grey circle that marks the window link button's outline.
     **/
    private fun animateLinkOutline() {
        // Reading resources needs an attached context, so the pulse is skipped when there is none
        // or the fragment is detached.
        if (context == null || isDetached) return
        // Each cycle grows the ring from 40dp to the container width, in pixels.
        ValueAnimator.ofInt(
            UIUtils.convertDpToPixels(40F).toInt(),
            resources.getDimension(R.dimen.window_link_container_width).toInt()
        ).apply {
            duration = 1700                    // 1700ms = 1.7 seconds to expand the outline / animation
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            // Update the width and height according to the current value of the animation.
            addUpdateListener { animation ->
                val animValue = animation.animatedValue as Int
                mWindowLinkOutline.layoutParams.let { params ->
                    params.width = animValue
                    params.height = animValue
                    // Reassigning the params requests a new layout; only changing their fields
                    // would not resize the view.
                    mWindowLinkOutline.layoutParams = params
                }
            }
        }.let { intAnimator ->
            ValueAnimator.ofFloat(1f, 0.1f).apply {
                duration = 1700
                // Alpha drops from 1 to 0.1, slowly at first and then faster, so the ring fades
                // out as it reaches full width.
                interpolator = FastOutLinearInInterpolator()
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                // Update the alpha level according to the current value of the animation.
                addUpdateListener { animation ->
                    val animValue = animation.animatedValue as Float
                    mWindowLinkOutline.alpha = animValue
                }
            }.let { floatAnimator ->
                mWindowLinkAnimatorSet = AnimatorSet().apply {
                    // Both animators start together and share duration and restart mode, so the
                    // size and alpha cycles stay aligned.
                    playTogether(intAnimator, floatAnimator)
                }
            }
        }
        mWindowLinkAnimatorSet?.start()
    }

    /**
     * Cancel the animated animateLinkOutline() grey circle that marks the window link button's outline.
     */
    fun cancelAnimateLinkOutline() {
        // Cancelling leaves the ring at its last size and alpha, so it is also hidden; this throws
        // before onViewCreated.
        mWindowLinkAnimatorSet?.let { it.cancel() }
        mWindowLinkOutline.visibility = View.GONE
    }

    fun initButton() {
        // Throws if called before onViewCreated has bound the button.
        mWindowLinkButton.initButton(this)
    }

    override fun onAnimationEnd(visible: Boolean) {
        if (!visible) { // fading out
            mWindowLinkHint.visibility = View.GONE
            mWindowLinkBackground.visibility = View.GONE
            mWindowLinkOutline.visibility = View.GONE
        } else { // fading in
            animateLinkOutline()
            mWindowLinkOutline.visibility = View.VISIBLE
        }
    }

    override fun onAnimationStart(visible: Boolean) {
        if (visible) { // fading in
            mWindowLinkHint.visibility = View.VISIBLE
            mWindowLinkBackground.visibility = View.VISIBLE
            // measuredWidth comes from the last measure pass and is 0 if none has run, so then no
            // cap is applied.
            updateWindowLinkHintWidth()
        } else { // fading out
            mWindowLinkOutline.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.window_link_container, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mWindowLinkHint = view.findViewById(R.id.window_link_hint)
        mWindowLinkBackground = view.findViewById(R.id.window_link_background)
        mWindowLinkOutline = view.findViewById(R.id.window_link_outline)
        mWindowLinkButton = view.findViewById(R.id.window_link_button)

        mWindowLinkHint.visibility = View.GONE
        mWindowLinkBackground.visibility = View.GONE
        mWindowLinkOutline.visibility = View.GONE
    }

    override fun setWindowLinkHint(hint: String) {
        mWindowLinkHint.text = hint
    }

    //======= ITutorialAnimationCallback Override Methods ==========================================

    override fun updateAlpha(alpha: Float) {
        // Hint and background share one alpha so they fade as a single unit.
        mWindowLinkHint.alpha = alpha
        mWindowLinkBackground.alpha = alpha
    }

    override fun updateButtonElevation(elevation: Float) {
        mWindowLinkButton.elevation = elevation
    }

    override fun updateWindowLinkHintWidth() {
        val maxWidth = UIUtils.convertDpToPixels(544F).toInt()
        // For example, with a limit of 1088 px, a hint measured at 1200 px is set to 1088 px wide,
        // while one at 900 px keeps its width.
        if (mWindowLinkHint.measuredWidth > maxWidth) {
            mWindowLinkHint.layoutParams = mWindowLinkHint.layoutParams.apply { width = maxWidth }
        }
    }

}
