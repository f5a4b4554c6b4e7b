/*
 * Shows a reminders screen for a reading plan whose main button opens the system notification
 * settings for this app. onCreate reads TEMPLATE_ID, PLAN_ID and IMAGE_URL from the fragment
 * arguments and loads the plan record. onCreateView then inflates the layout, blurs the background
 * image after the first layout pass, and wires the open button and back controls to pop the
 * navigation back stack. It also adjusts the title and the host activity's toolbar. onCreate must
 * run first, because onCreateView uses the stored arguments and image URL.
 */
package quabevio.melvovio.fragments.nrp

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.fragments.nrp.callbacks.RemindersDataCallback
import quabevio.melvovio.fragments.nrp.util.ReadingPlanBlurCache
import quabevio.melvovio.util.ReadingModeUtils
import unnamed.ReadingPlanRecord

@StabilityInferred(parameters = 0)
class ReadingPlansEnableFragment : Fragment() {
    private var mOpenButton: Button? = null
    private lateinit var mBack: View
    private var mCustomBack: FrameLayout? = null
    private var mTemplateID: Long = 0
    private var mPlanID: Long = 0
    private var mPlan: ReadingPlanRecord? = null
    /**
     * Built in onCreateView from the current context and the argument bundle kept by onCreate.
     */
    private var data: RemindersDataCallback? = null
    var mImageUrl: String? = null
    lateinit var mBackground: ImageView
    private var bundle: Bundle? = null
    private fun onSettingsClick(v: View?) {
        val i = Intent()
        val mActivity = activity
        // Asks the platform for this app's notification settings page, identified by the package
        // name extra below.
        i.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        i.putExtra("android.provider.extra.APP_PACKAGE", mActivity!!.packageName)
        mActivity.startActivity(i)
        // Pops this screen after launching settings, so returning from settings lands on the
        // screen before this one.
        findNavController().popBackStack()
    }

    private fun onBackClick(v: View?) {
        findNavController().popBackStack()
    }

    private fun onCustomBackClick(v: View?) {
        findNavController().popBackStack()
    }

    companion object {
    /**
     * Does nothing; it exists only so the root view has a click listener.
     */
    @JvmStatic
    fun onEmptyClick(v: View?) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        // bundle!! throws if the fragment was created without arguments; a missing TEMPLATE_ID
        // reads as 0.
        mTemplateID = bundle!!.getLong("TEMPLATE_ID")
        // A missing PLAN_ID reads as -1, and that value is passed to load as-is.
        mPlanID = bundle!!.getLong("PLAN_ID", -1L)
        mImageUrl = bundle!!.getString("IMAGE_URL", null)
        mPlan = ReadingPlanRecord.load(mPlanID)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        data = RemindersDataCallback(context, bundle)
        val view = inflater.inflate(
            quabevio.melvovio.R.layout.nux_reading_plan_enable,
            container,
            false
        )
        mBackground = view.findViewById(quabevio.melvovio.R.id.background_image)
        mBack = view.findViewById(quabevio.melvovio.R.id.toolbar_back)

        // Blur the background image once the layout has been measured
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removing the listener before doing the work makes the blur request run only on
                // the first layout change.
                view.removeOnLayoutChangeListener(this)
                val context = context
                // Skipped when the fragment is detached (context is null) or no IMAGE_URL was
                // passed; otherwise the blurred bitmap arrives in the callback and replaces the
                // background image.
                if (context != null && mImageUrl != null) ReadingPlanBlurCache.getBlurredImageAsync(
                    context, mImageUrl!!
                ) { bitmap: Bitmap? -> mBackground.setImageBitmap(bitmap) }
            }
        })
        mOpenButton = view.findViewById(quabevio.melvovio.R.id.open)
        // Picks one of two fixed ARGB button colours, depending on whether reading mode is dark.
        if (!ReadingModeUtils.getInstance().isDarkMode()) {
            mOpenButton!!.setBackgroundColor(0xFF77AA3C.toInt())
        } else {
            mOpenButton!!.setBackgroundColor(0xFF7CB26D.toInt())
        }
        mOpenButton!!.setOnClickListener { view -> onSettingsClick(view) }
        mBack.setOnClickListener { view -> onBackClick(view) }
        mCustomBack = view.findViewById(quabevio.melvovio.R.id.toolbar_back)
        if (mCustomBack != null) {
            mCustomBack!!.setOnClickListener { view -> onCustomBackClick(view) }
        }
        val title = view.findViewById<View>(quabevio.melvovio.R.id.note_title) as BaseTextView
        title.text = getString(quabevio.melvovio.R.string.dr_reminders)
        // The smaller Source Sans Pro title styling applies only when hosted in
        // OTFragmentActivity.
        if (activity is OTFragmentActivity) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            title.setFamilyAndStyle("SourceSansPro", "regular")
        }
        // Each host type hides its own toolbar and shadow; the popup host is also forced dark and
        // has its container padding removed.
        if (activity is OTFragmentActivity) {
            (activity as OTFragmentActivity).hideToolbar()
            (activity as OTFragmentActivity).hideToolbarShadow()
        } else if (activity is OTFragmentPopup) {
            (activity as OTFragmentPopup).hideToolbarShadow()
            (activity as OTFragmentPopup).hideToolbar()
            (activity as OTFragmentPopup).forceDarkTheme()
            (activity as OTFragmentPopup).removeContainerPadding()
        }
        // A click listener makes the root view clickable, so taps on empty areas are consumed here
        // instead of passing to views underneath.
        view.setOnClickListener { empty -> onEmptyClick(empty) }
        return view
    }
}
