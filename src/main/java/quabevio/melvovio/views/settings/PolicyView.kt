/*
 * Shows one policy row with its name, a collapsible description and a divider, and animates the
 * description open or shut when the expand control is tapped. setup inflates the row, builds the
 * name text and measures the description at its first layout, then collapses it to height 0.
 * Clicks go through onExpandClicked, which animates fade, height and arrow rotation together and
 * logs an analytics event. setup must run before hideDivider, because divider is only assigned
 * there.
 */
package quabevio.melvovio.views.settings

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import quabevio.melvovio.R
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import core.otFoundation.analytics.AnalyticsParam
import unnamed.TocEntry
import java.util.Locale

class PolicyView : FrameLayout {

    /**
     * Full height of the description, measured at the first layout. It is 0 until then, so a click
     * before layout animates the height from 0 to 0.
     */
    private var descriptionHeight: Int = 0
    /**
     * This is updated only when an animation ends, so while an animation runs it still holds the
     * previous state.
     */
    private var isDescriptionVisible: Boolean = false
    /**
     * Duration in milliseconds, shared by the fade, height and rotation animators so that all
     * three finish together.
     */
    private val duration: Long = 300

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * Assigned in setup. Calling hideDivider before setup throws, because this lateinit property
     * is still unset.
     */
    private lateinit var divider: View

    private fun init() {

    }

    fun hideDivider() {
        divider.visibility = View.GONE
    }

    private fun animateDescription(description: View, expandImageView: View, show: Boolean) {
        // Showing fades the alpha from 0 to 1 and hiding fades it from 1 to 0.
        val fadeAnimator =
            ValueAnimator.ofFloat(if (show) 0f else 1f, if (show) 1f else 0f).apply {
                duration = this@PolicyView.duration
                addUpdateListener { animator -> updateDescriptionAlpha(animator, description) }
            }

        // With a measured height of 120 px, showing animates the height from 0 to 120 and hiding
        // animates it from 120 to 0.
        val heightAnimator =
            ValueAnimator.ofInt(if (show) 0 else descriptionHeight, if (show) descriptionHeight else 0)
                .apply {
                    duration = this@PolicyView.duration
                    addUpdateListener { animator -> updateDescriptionHeight(animator, description) }
                }

        // The expand arrow turns to 180 degrees when opening and back to 0 when closing.
        val rotationAnimator = ValueAnimator.ofFloat(
            if (show) 0F else 180F,
            if (show) 180F else 0F
        ).apply {
            duration = this@PolicyView.duration
            addUpdateListener { animator -> updateExpandRotation(animator, expandImageView) }
        }

        AnimatorSet().apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The description is made visible at the start so its growing height can be
                    // seen.
                    if (show) {
                        description.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    isDescriptionVisible = show

                    // On hide the description stays visible while it shrinks and is set GONE only
                    // at the end, so it then takes no space.
                    if (!show) {
                        description.visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            // The three animators run in parallel and share one duration.
            playTogether(fadeAnimator, heightAnimator, rotationAnimator)
            start()
        }
    }

    fun setup(policy: TocEntry) {
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.consent_item_switch, null)
        addView(view)

        val serviceName = view.findViewById<TextView>(R.id.topic_name)
        val expand = view.findViewById<View>(R.id.expand)
        val expandImageView = view.findViewById<ImageView>(R.id.expand_image_view)
        val topicDescription = view.findViewById<TextView>(R.id.topic_description)

        divider = view.findViewById<View>(R.id.divider)

        val dn: TocEntry = policy
        // When both names are present, the result is the display name, a space, then the
        // by_authors string lower-cased in the default locale and formatted with the short name.
        // Lower-casing happens before formatting, so the short name keeps its case. Otherwise only
        // the display name is used, which may be null.
        val combinedName =
            if (dn.displayName?.GetString() != null && dn.shortName?.GetString() != null) "${dn.displayName?.GetString()} ${
                context.getString(R.string.by_authors).lowercase(Locale.getDefault())
                    .format(dn.shortName?.GetString())
            }" else dn.displayName?.GetString()
        serviceName.text = combinedName
        topicDescription.text = dn.description?.GetString()

        // Measure the description once, then start collapsed.
        view.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed at once so the measurement happens only once. A later
                // layout, after the height is set to 0, would otherwise overwrite
                // descriptionHeight with 0.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                descriptionHeight = topicDescription.height
                // Height 0 and GONE make the row start collapsed, which matches the starting value
                // of the show animation.
                val layoutParams = topicDescription.layoutParams.apply { height = 0 }
                topicDescription.layoutParams = layoutParams
                topicDescription.visibility = View.GONE
            }
        })

        // Passes this PolicyView so the static handler can read and toggle its description state.
        expand.setOnClickListener { v -> onExpandClicked(this, topicDescription, expandImageView, policy, v) }
    }

    companion object {
        @JvmStatic
        fun updateDescriptionAlpha(animator: ValueAnimator, description: View) {
            // animatedValue is a Float because the fade and rotation animators are built with
            // ofFloat. An ofInt animator here would make this cast fail.
            description.alpha = animator.animatedValue as Float
        }

        @JvmStatic
        fun updateDescriptionHeight(animator: ValueAnimator, description: View) {
            val layoutParams = description.layoutParams.apply {
                // The height animator is built with ofInt, so the cast is to Int. Reassigning
                // layoutParams makes the new height take effect.
                height = animator.animatedValue as Int
            }
            description.layoutParams = layoutParams
        }

        @JvmStatic
        fun updateExpandRotation(animator: ValueAnimator, expandImageView: View) {
            expandImageView.rotation = animator.animatedValue as Float
        }

        @JvmStatic
        fun onExpandClicked(policyView: PolicyView, topicDescription: TextView, expandImageView: ImageView, policy: TocEntry, view: View?) {
            // The target state is the negation of isDescriptionVisible, which at this point still
            // holds the old state.
            policyView.animateDescription(topicDescription, expandImageView, !policyView.isDescriptionVisible)

            AnalyticsDelegate.logEvent(
                "privacy_settings",
                if (policyView.isDescriptionVisible) "collapse_service" else "expand_service",
                AnalyticsParam("service", policy.href),
                AnalyticsParam("section", policy.children.type)
            )
        }
    }
}
