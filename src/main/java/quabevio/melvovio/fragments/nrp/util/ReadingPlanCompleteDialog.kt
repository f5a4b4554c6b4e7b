/*
 * Shows a full-screen celebration when a reading plan is finished: confetti, a progress ring that
 * shifts color, gradients that fade and scale in, and the plan's title, portrait and day count.
 * The companion's launch packs a plan id and a flag into arguments and opens the fragment through
 * DialogActivity; onCreate reads them back. onViewCreated binds the views, starts the animations,
 * wires the buttons and calls loadData. loadData reads the plan record on an IO coroutine, then on
 * the main thread sets the fields before calling loadImage and formatTotalDays, both of which read
 * those fields.
 */
package quabevio.melvovio.fragments.nrp.util

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred

import quabevio.melvovio.R
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.audio.views.CircularProgressBar
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.views.util.otFragmentViewWrapper

import coil.Coil
import coil.request.ImageRequest

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.core.models.Shape
import nl.dionsegijn.konfetti.core.models.Size
import nl.dionsegijn.konfetti.xml.KonfettiView

import org.joda.time.DateTime
import org.joda.time.Days

import unnamed.OtString
import unnamed.ReadingPlanRecord

/**
 * Argument keys written by the companion's launch and read back in onCreate; both sides must use
 * the same constants.
 */
private const val KEY_PLAN_ID = "PlanId"
private const val KEY_OFFER_NEW_PLANS = "OfferNewPlans"

@StabilityInferred(parameters = 0)
class ReadingPlanCompleteDialog : OTFragment() {
    private lateinit var konfettiView: KonfettiView
    private lateinit var circularProgress: CircularProgressBar
    private lateinit var innerGradient: View
    private lateinit var outerGradient: View
    lateinit var portraitView: ImageView
    lateinit var titleTextView: TextView
    lateinit var subTitleTextView: TextView

    var portraitUrl: String? = null
    var planTitle: String? = null
    /**
     * Holds the elapsed days shown in the subtitle, not the plan length; loadData keeps it at 1 or
     * more, and formatTotalDays picks singular or plural wording from it.
     */
    var totalDays: Int = 1
    private var planId: Long = -1
    private var offerNewPlans: Boolean = false

    /**
     * The emitter runs along a line just above the top edge, from 10% left of the view to its
     * right edge. At 50 pieces a second for 5000 ms it emits about 250 pieces, each living 5
     * seconds without fading.
     */
    private fun streamFromTop(konfettiView: KonfettiView) {
        val colors = listOf(
            resources.getColor(R.color.congrats_confetti1, context?.theme),
            resources.getColor(R.color.congrats_confetti2, context?.theme),
            resources.getColor(R.color.congrats_confetti3, context?.theme)
        )

        konfettiView.start(Party(
            speed = 4f,
            maxSpeed = 7f,
            spread = 100,
            timeToLive = 5000L,
            fadeOutEnabled = false,
            position = Position.Relative(-0.1, -0.1).between(Position.Relative(1.0, -0.1)),
            colors = colors,
            shapes = listOf(Shape.Square, Shape.Circle),
            size = listOf(
                Size(12),
                Size(16, 6f)
            ),
            emitter = Emitter(duration = 5000L, TimeUnit.MILLISECONDS).perSecond(50)
        ))
    }

    /**
     * One TypedValue is reused for both attributes, so each color is copied out of data right
     * after its resolve, before the second call overwrites it. The ring then blends from the
     * progress color to the complete color over 2 seconds.
     */
    private fun animateCircularProgress() {
        val progressColor: Int
        val completeColor: Int
        val typedValue = TypedValue()
        context?.theme?.resolveAttribute(R.attr.otRPProgress, typedValue, true)
        progressColor = typedValue.data

        context?.theme?.resolveAttribute(R.attr.otRPCompleteCircle, typedValue, true)
        completeColor = typedValue.data

        val animator = ValueAnimator.ofObject(ArgbEvaluator(), progressColor, completeColor)
        animator.duration = 2000
        animator.addUpdateListener { onProgressAnimationUpdate(it) }
        animator.start()
    }

    /**
     * ArgbEvaluator yields boxed Ints; the type check skips any other value rather than casting.
     */
    fun onProgressAnimationUpdate(animation: ValueAnimator) {
            val color = animation.animatedValue
            if (color is Int)
                circularProgress.setColor(color)
    }

    /**
     * Fades the inner gradient from invisible to opaque over one second.
     */
    private fun animateInnerGradient() {
        val animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = 1000
        innerGradient.startAnimation(animation)
    }

    /**
     * Grows the outer gradient from zero to full size around its own center over one second.
     */
    private fun animateOuterGradient() {
        val animation = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 1000
        outerGradient.startAnimation(animation)
    }

    /**
     * Chooses the plural pattern only when totalDays is above 1, so 3 gives the days wording and 1
     * gives the day wording. The pattern and count go to OtString.formatNamed, and its value is
     * returned.
     */
    internal fun formatTotalDays(): String {
        val str: String? = if(totalDays > 1) context?.getString(R.string.rp_completed_in_days_formatted) else context?.getString(R.string.rp_completed_in_day_formatted)
        val value = OtString.formatNamed(str, totalDays)
        return value.value
    }

    /**
     * planId is copied into a local before the coroutine starts, so the background block captures
     * a plain value. Both timestamps are in seconds, multiplied by 1000 for milliseconds, and
     * truncated to midnight so daysBetween counts calendar days. A start at 23:00 and a finish at
     * 01:00 the next day gives 1, and the same day gives 0, which is shown as 1. Inside, the local
     * totalDays is the plan length and shadows the field.
     */
    private fun loadData() {
        val planId = planId
        GlobalScope.launch(Dispatchers.IO) {
            val plan = ReadingPlanRecord.load(planId)
            if (plan != null) {
                // A missing name column value falls back to the literal "Unknown".
                val name = plan.getStringAtColumnNamed("name")?.value ?: "Unknown"
                val templateId = plan.getInt64AtColumnNamed("reading_template_id")
                val portraitUrl = NrpUtil.createUrlPortrait(templateId)
                val totalDays = plan.getTotalDays()
                val dateStarted = DateTime(plan.getInt64AtColumnNamed("date_started")*1000).withTimeAtStartOfDay()
                val dateCompleted = DateTime(plan.getInt64AtColumnNamed("date_completed")*1000).withTimeAtStartOfDay()
                val elapsedDays = Days.daysBetween(dateStarted, dateCompleted).days
                launch(Dispatchers.Main) {
                    // The result may arrive after the fragment has lost its context or been
                    // detached, so views are touched only while both checks pass.
                    if(context != null && !isDetached) {
                        this@ReadingPlanCompleteDialog.portraitUrl = portraitUrl
                        planTitle = name
                        this@ReadingPlanCompleteDialog.totalDays = elapsedDays.coerceAtLeast(1)
                        loadImage(portraitView)
                        titleTextView.text = planTitle

                        // The subtitle appears only when the plan was finished within its own
                        // length. For example, a 30-day plan done in 32 days hides it.
                        if(elapsedDays <= totalDays) {
                            subTitleTextView.text = formatTotalDays()
                            subTitleTextView.visibility = View.VISIBLE
                        } else {
                            subTitleTextView.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a context both dimensions fall back to 0. Coil loads portraitUrl into the view
     * asynchronously at that size, center-cropped.
     */
    internal fun loadImage(portraitView: ImageView) {
        val portraitWidth = context?.resources?.getDimension(R.dimen.rp_portrait_width)?.toInt() ?: 0
        val portraitHeight = context?.resources?.getDimension(R.dimen.rp_portrait_height)?.toInt() ?: 0

        portraitView.scaleType = ImageView.ScaleType.CENTER_CROP

        val url =portraitUrl
        val imageLoader = Coil.imageLoader(portraitView.context)
        val request = ImageRequest.Builder(portraitView.context)
                .data(url)
                .target(portraitView)
                .size(portraitWidth, portraitHeight)
                .build()
        imageLoader.enqueue(request)
    }

    override fun reset() {
    }

    /**
     * Back removes this fragment from its container, just like the close button.
     */
    override fun onBackPressed() {
        container.pop(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument leaves planId at -1, which is then passed to ReadingPlanRecord.load; a
        // null result leaves the title and image unset.
        planId = arguments?.getLong(KEY_PLAN_ID, -1) ?: -1
        offerNewPlans = arguments?.getBoolean(KEY_OFFER_NEW_PLANS, false) ?: false
    }

    /**
     * The inflated layout is kept in mRootView, but the wrapper returned from
     * otFragmentViewWrapper is what becomes the fragment's view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.reading_plan_complete_dialog, container, false)

        val rootView = otFragmentViewWrapper(context, this)
        rootView.addView(mRootView)

        return rootView
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        konfettiView = view.findViewById(R.id.konfetti_back)
        portraitView = view.findViewById(R.id.portrait)
        val close = view.findViewById<View>(R.id.close)
        titleTextView = view.findViewById(R.id.title)
        subTitleTextView = view.findViewById(R.id.sub_title)
        val completeButton = view.findViewById<Button>(R.id.complete_button)
        circularProgress = view.findViewById(R.id.progress_circular)
        innerGradient = view.findViewById(R.id.inner_gradient)
        outerGradient = view.findViewById(R.id.rp_outer_gradient)

        // The confetti waits until the view has been laid out. The listener removes itself on the
        // first call, so later layout passes don't start another party.
        konfettiView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v?.removeOnLayoutChangeListener(this)
                streamFromTop(konfettiView)
            }

        })

        animateCircularProgress()
        animateInnerGradient()
        animateOuterGradient()

        close.setOnClickListener { _ ->
            container.pop(this)
        }

        // The dialog is popped first, and only when offerNewPlans was passed does it go on to the
        // featured plans.
        completeButton.setOnClickListener { _ ->
            container.pop(this)
            if(offerNewPlans) {
                navToFeaturedPlans()
            }
        }

        // Swallows taps on the background
        view.setOnClickListener { onEmptyClick(it) }

        // The subtitle stays hidden until loadData decides whether the day count fits.
        subTitleTextView.visibility = View.GONE

        // The English literals are used only when there is no context to read the string resources
        // from.
        completeButton.text = if(offerNewPlans) context?.getString(R.string.rp_discover_new_plan) ?: "Discover a New Plan" else context?.getString(R.string.dr_complete_plan) ?: "Complete Plan"

        loadData()
    }

    /**
     * Without a context it returns without navigating. Otherwise it passes the window id and the
     * reading-plans navigation graph to NrpUtil.navToReadingPlans.
     */
    private fun navToFeaturedPlans() {
        val context = this.context ?: return
            val bundle = Bundle()
            bundle.putInt("WindowID", 1)
            bundle.putInt("KEY_NAVIGATION_RESOURCE", R.navigation.reading_plans_navigation)
            NrpUtil.navToReadingPlans(context, null, bundle)
    }

    companion object {
        @JvmStatic
        fun onEmptyClick(view: View?) {}

        /**
         * Stores the plan id and flag under the shared keys and opens this fragment inside
         * DialogActivity.
         */
        fun launch(context: Context, planId: Long, offerNewPlans: Boolean) {
            val bundle = Bundle()
            bundle.putLong(KEY_PLAN_ID, planId)
            bundle.putBoolean(KEY_OFFER_NEW_PLANS, offerNewPlans)
            DialogActivity.launch(context, ReadingPlanCompleteDialog::class.java, bundle)
        }
    }
}
