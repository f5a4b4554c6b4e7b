/*
 * Shows the details of one reading template and lets the user start a plan from it. onCreate hands
 * the TEMPLATE_ID argument to a view model and registers this fragment as its callback.
 * onCreateView binds the views and asks the model to reload, and the model answers through
 * loadFinished, which fills the text, ribbon, day count and assignment list and then starts the
 * image load. The hero image is fetched with Coil, blurred on a background dispatcher for the
 * backdrop, cached by URL and faded in over the placeholder. The start button asks the model to
 * create a plan, then routes to one of three setup screens based on the new plan's fields.
 */
package quabevio.melvovio.fragments.nrp

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.fragments.nrp.adapters.DetailAssignmentsAdapter
import quabevio.melvovio.fragments.nrp.data.TemplateDetails
import quabevio.melvovio.fragments.nrp.util.ReadingPlanBlurCache
import quabevio.melvovio.fragments.nrp.viewmodels.ReadingPlanDetailsViewModel
import quabevio.melvovio.util.BlurUtils
import coil.Coil
import coil.request.ImageRequest
import coil.target.Target
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.OtString
import unnamed.ReadingPlanRecord
import unnamed.ReadingTemplate

/**
 * Implements the view model's Callback, so the model delivers loaded template details by calling
 * loadFinished here.
 */
class ReadingPlanDetailsFragment : Fragment(), ReadingPlanDetailsViewModel.Callback {

    private lateinit var mTitleView: TextView
    private lateinit var heroPlaceholder: ImageView
    private lateinit var hero: ImageView
    private lateinit var mBackground: ImageView
    private lateinit var mReadingsRecyclerView: RecyclerView
    private lateinit var mStartButton: Button

    /**
     * setupViews replaces this with the string resource, and loadFinished passes the result to
     * OtString.formatNamed with the formatted day count as the first argument.
     */
    private var mNumberDaysLabel = "%1\$@ Days"

    private lateinit var planName: TextView
    private lateinit var mNumberDays: TextView
    private lateinit var publishedBy: TextView
    private lateinit var description: TextView
    private lateinit var mSpinner: View
    private lateinit var mBack: View

    private lateinit var mRibbon: View
    private lateinit var mRibbonIcon: ImageView
    private lateinit var mCompleted: TextView

    /**
     * loadFinished replaces this with a fresh adapter on every load.
     */
    private var mAssignmentsAdapter = DetailAssignmentsAdapter()

    private lateinit var viewModel: ReadingPlanDetailsViewModel

    companion object {

        /**
         * The bundle is expected to carry a TEMPLATE_ID long, which onCreate reads.
         */
        fun newInstance(args: Bundle): ReadingPlanDetailsFragment {
            val fragment = ReadingPlanDetailsFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ReadingPlanDetailsViewModel::class.java)
        // A missing bundle and a missing key both give -1.
        viewModel.templateId = arguments?.getLong("TEMPLATE_ID", -1L) ?: -1L
        // templateId is assigned before fragmentOnCreate, so the model already has the id when it
        // is told the fragment exists.
        viewModel.fragmentOnCreate(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.nux_readingplans_details_scrolling, container, false)
        setupViews(rootView)
        // reload runs only after setupViews, because loadFinished writes to lateinit views that
        // would throw if the callback arrived before they were bound.
        viewModel.reload()
        return rootView
    }

    private fun setupViews(rootView: View) {

        mTitleView = rootView.findViewById(R.id.title) as TextView
        heroPlaceholder = rootView.findViewById(R.id.hero_placeholder) as ImageView
        hero = rootView.findViewById(R.id.hero) as ImageView

        // Lets the hero view resize to match the loaded image's aspect ratio.
        hero.adjustViewBounds = true

        mRibbon = rootView.findViewById(R.id.ribbon)
        mRibbonIcon = rootView.findViewById(R.id.ribbon_icon) as ImageView
        mCompleted = rootView.findViewById(R.id.completed) as TextView

        mBackground = rootView.findViewById(R.id.blurred_background) as ImageView

        planName = rootView.findViewById(R.id.plan_name) as TextView
        mNumberDays = rootView.findViewById(R.id.number_of_days) as TextView
        publishedBy = rootView.findViewById(R.id.published_by) as TextView
        description = rootView.findViewById(R.id.description) as TextView
        mSpinner = rootView.findViewById(R.id.spinner)
        mReadingsRecyclerView = rootView.findViewById(R.id.readings_recycler_view) as RecyclerView
        mStartButton = rootView.findViewById(R.id.start) as Button
        mStartButton.setOnClickListener {
            // The plan is created on the main dispatcher so navToNewPlan can use findNavController
            // once the suspend call returns. This scope is tied to the fragment's view lifecycle.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                // The plan is named from the plan name text view; a null result means no plan was
                // created, so nothing navigates.
                val readingPlan = viewModel.createReadingPlan(planName.text.toString())
                if (null != readingPlan) {
                    navToNewPlan(readingPlan)
                }
            }
        }

        // The ribbon stays hidden until loadFinished reports at least one completion.
        mRibbon.visibility = View.GONE

        mBack = rootView.findViewById(R.id.back)
        mBack.setOnClickListener {
            findNavController().popBackStack()
        }

        // hide toolbar
        val activity = this.activity

        if (activity is OTFragmentActivity) {
            activity.hideToolbar()
            activity.hideToolbarShadow()
        } else if (activity is OTFragmentPopup) {
            activity.hideToolbar()
            activity.hideToolbarShadow()
            activity.forceDarkTheme()
            activity.removeContainerPadding()
        }

        mNumberDaysLabel = getString(R.string.number_days)
        // The spinner stays up until loadFinished hides it.
        mSpinner.visibility = View.VISIBLE

    }

    fun onCrossFadeUpdate(animation: ValueAnimator) {
            // Updates can still arrive after the fragment has left its context, so they are
            // dropped then.
            if (context == null || isDetached) {
                return
            }
            val animValue = animation.animatedValue as Float
            // Placeholder and hero alpha always sum to 1; at 0.25 the placeholder is 0.75 opaque
            // and the hero 0.25.
            heroPlaceholder.alpha = 1 - animValue
            hero.alpha = animValue
            mBackground.alpha = animValue
    }

    private fun crossFadeImages() {

        // Drives the cross-fade from 0 to 1 over 400 ms, with each step handled by
        // onCrossFadeUpdate.
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        animator.duration = 400
        animator.addUpdateListener { animation -> onCrossFadeUpdate(animation) }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                // Both views become visible at alpha 0, so they don't flash at full opacity before
                // the first update.
                mBackground.visibility = View.VISIBLE
                mBackground.alpha = 0.0f
                hero.visibility = View.VISIBLE
                hero.alpha = 0.0f
            }

            override fun onAnimationEnd(animator: Animator) {
                // The placeholder is removed only on normal completion; a cancel leaves it in
                // place.
                heroPlaceholder.visibility = View.GONE
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })

        animator.start()
    }

    private suspend fun loadBlurredImage(unBlurred: Bitmap, url: String) {
        // Without a context, this returns before blurring, caching or cross-fading.
        val context: Context = this.context ?: return

        val blurred = withContext(Dispatchers.Default) {
            // The blur works on a mutable ARGB_8888 copy, so the bitmap shown in the hero is not
            // the one passed to the blur.
            val copy = unBlurred.copy(Bitmap.Config.ARGB_8888, true)
            BlurUtils.getBlurredBitmap5x(context, copy)
        }

        // If the blur yields null, the hero keeps the drawable set in onSuccess and the background
        // stays empty, but the cross-fade below still runs.
        blurred?.let {
            hero.setImageBitmap(unBlurred)
            mBackground.setImageBitmap(blurred)
            ReadingPlanBlurCache.setBlurredImage(url, blurred)
        }

        crossFadeImages()
    }

    private fun loadImages(url: String) {

        context?.let { context ->
            val request = ImageRequest.Builder(context)
                    .data(url)
                    .target(object : Target {
                        override fun onSuccess(result: Drawable) {
                            hero.setImageDrawable(result)
                            // Uses the fragment's lifecycle scope, so the blur is cancelled when
                            // the fragment is destroyed.
                            lifecycleScope.launch {
                                val bitmap = result.toBitmap()
                                loadBlurredImage(bitmap, url)
                            }
                        }

                        override fun onError(error: Drawable?) {}

                        override fun onStart(placeholder: Drawable?) {}
                    })
                    .build()
            // enqueue returns at once; results arrive through the target callbacks above.
            Coil.imageLoader(context).enqueue(request)
        }
    }

    private suspend fun navToNewPlan(readingPlan: ReadingPlanRecord) {

        // find corresponding reading template. Needs to happen off thread
        val templateId = readingPlan.getInt64AtColumnNamed("reading_template_id")

        // passes in arguments
        val args = Bundle()
        // These arguments are shared by all three destinations below.
        args.putLong("TEMPLATE_ID", templateId)
        args.putLong("PLAN_ID", readingPlan.GetObjectId())
        args.putString("TITLE_ID", readingPlan.getStringAtColumnNamed("name").value)
        // imageUrl was stored on the model by loadFinished.
        args.putString("IMAGE_URL", viewModel.imageUrl)
        args.putBoolean("NEW_PLAN", true)
        args.putBoolean("IS_CALENDAR_LOCKED", readingPlan.isLockedToCalendar())

        val template = withContext(Dispatchers.IO) {
            ReadingTemplate.loadById(templateId)
        }

        // A template that fails to load counts as having no book, chapter and verse.
        val hasBCV = (template as ReadingTemplate?)?.hasBookChapterVerse() ?: false

        // Translation choice wins over calendar lock: a plan with preferred_product_id 0 from a
        // template that has book, chapter and verse goes to translations even if it is locked to
        // the calendar. Otherwise a locked plan goes to reminders and any other plan goes to goal.
        if (readingPlan.getInt64AtColumnNamed("preferred_product_id") <= 0L && hasBCV) {
            findNavController().navigate(R.id.details_to_preferred_translations, args)
        } else if (readingPlan.isLockedToCalendar()) {
            findNavController().navigate(R.id.details_to_reminders, args)
        } else {
            findNavController().navigate(R.id.details_to_goal, args)
        }
    }

    override fun loadFinished(result: TemplateDetails) {
        // Saved on the model so navToNewPlan can pass it on as IMAGE_URL.
        viewModel.imageUrl = result.imageUrl
        mTitleView.text = result.title

        planName.text = result.title
        if (planName.text.isEmpty()) {
            planName.text = result.title
        }
        publishedBy.text = result.publisher
        description.text = result.description

        // One or two completions show the plain ribbon; three or more show the blue one, for
        // example "3x".
        if (result.completed > 0) {
            mRibbon.visibility = View.VISIBLE
            mCompleted.text = "${result.completed}x"
            if (result.completed > 2) {
                mRibbonIcon.setImageResource(R.drawable.ic_completion_ribbon_blue)
            } else {
                mRibbonIcon.setImageResource(R.drawable.ic_completion_ribbon)
            }
        } else {
            mRibbon.visibility = View.GONE
        }

        // Groups thousands, so 1234 days is shown as "1,234" in a locale that uses commas.
        val totalDays = DecimalFormat("#,###,###")
        val format = OtString.formatNamed(mNumberDaysLabel, totalDays.format(result.totalDays))
        mNumberDays.text = format.value

        // A new adapter is built for each result rather than reusing the old one.
        mAssignmentsAdapter = DetailAssignmentsAdapter()
        mAssignmentsAdapter.swapList(result.assignments)

        mReadingsRecyclerView.layoutManager = LinearLayoutManager(context)
        mReadingsRecyclerView.adapter = mAssignmentsAdapter

        mSpinner.visibility = View.GONE
        // Images load last, after the text and the list have been filled.
        loadImages(result.imageUrl)
    }

    override fun onDestroy() {
        // The model is notified before the fragment's own teardown runs.
        viewModel.fragmentOnDestroy()
        super.onDestroy()
    }
}
