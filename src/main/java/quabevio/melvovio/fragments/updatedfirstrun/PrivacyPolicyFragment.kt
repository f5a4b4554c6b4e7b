/*
 * Shows the first-run privacy policy screen, filling its texts from the consent manifest and,
 * after the first layout, fading them in while the handshake image slides up. The Accept and
 * Manage buttons stay disabled until library initialization is done. onCreate registers with
 * FirstRunEventBus and starts that initialization if needed, and onDestroy unregisters. An
 * InitializeLibraryDone event, the end of the show animation, or a 10-second timeout enables the
 * buttons. Accept records consent and then either navigates to account info or posts
 * FinishFirstRun, while Manage navigates to the data settings screen.
 */
package quabevio.melvovio.fragments.updatedfirstrun

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.TrustRegionHolder
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.fragments.updatedfirstrun.events.FinishFirstRun
import quabevio.melvovio.fragments.updatedfirstrun.events.FirstRunEventBus
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunConsentUtil
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.relatedcontent.FirstRunEntityDbCallback
import quabevio.melvovio.util.InitializeLibraryUtil
import quabevio.melvovio.util.events.InitializeLibraryDone
import core.otFoundation.application.otTelemetry
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import unnamed.ConsentSettings

class PrivacyPolicyFragment : Fragment() {

    private lateinit var mRoot: ConstraintLayout
    private lateinit var mUpdatedPolicy: TextView
    private lateinit var mHandshake: ImageView
    private lateinit var mPolicyExplanation: TextView
    private lateinit var mReligiousExplanation: TextView
    private lateinit var mTermsExplanation: TextView
    private lateinit var mAccept: View
    private lateinit var mManageDataSettings: View
    private lateinit var mButtonProgress: View
    private lateinit var mBack: View
    private var mContainer: ViewGroup? = null
    /**
     * Both animators use this duration in milliseconds, so the fade and the slide end together.
     */
    private val DURATION = 400L

    /**
     * Animate this fragment in or out depending on the param.
     *
     * @param show whether to animate this fragment in or out
     */
    internal fun animateTransition(show: Boolean) {
        // With show true the alpha runs 0 to 1; with false it runs 1 to 0. The handshake image
        // itself is not faded.
        val handshakeAnimation = ValueAnimator.ofFloat(if (show) 0.0f else 1.0f, if (!show) 0.0f else 1.0f)
        handshakeAnimation.duration = DURATION
        handshakeAnimation.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            mUpdatedPolicy.setAlpha(value)
            mPolicyExplanation.setAlpha(value)
            mReligiousExplanation.setAlpha(value)
            mTermsExplanation.setAlpha(value)
            mAccept.setAlpha(value)
            mManageDataSettings.setAlpha(value)
            mBack.setAlpha(value)
        }

        // With show true the vertical bias goes from 0.5 (centred) to 0.0 (top of the
        // constraints); hiding reverses it.
        val handshakePositionAnimation = ValueAnimator.ofFloat(if (show) 0.5f else 0.0f, if (!show) 0.5f else 0.0f)
        handshakePositionAnimation.duration = DURATION
        handshakePositionAnimation.addUpdateListener { animation ->
            val layoutParams = mHandshake.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.verticalBias = animation.animatedValue as Float
            mHandshake.layoutParams = layoutParams
        }

        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            // This runs after both show and hide animations. If initialization is still running, a
            // timeout is started and the progress indicator is shown until showButtons hides it.
            override fun onAnimationEnd(animation: Animator) {
                if (InitializeLibraryUtil.isFinished) {
                    showButtons()
                } else {
                    startProgressTimeout()

                    mButtonProgress.alpha = 1f
                    mButtonProgress.visibility = View.VISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {}
        })

        animatorSet.playTogether(handshakeAnimation, handshakePositionAnimation)
        animatorSet.start()

    }

    companion object {
        /**
         * The arguments may carry a "Title" string, which onCreateView uses in place of the
         * layout's heading.
         */
        fun newInstance(args: Bundle): PrivacyPolicyFragment {
            val fragment = PrivacyPolicyFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun setupClickListeners(root: View) {
        val manageDataSettings = root.findViewById<View>(R.id.manage_data_settings)
        val accept = root.findViewById<View>(R.id.accept)

        // Back is routed through the activity's back dispatcher, so registered back callbacks and
        // navigation handle it.
        mBack.setOnClickListener {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        // These views share ids with mManageDataSettings and mAccept; the lookups are nullable, so
        // a missing view just gets no listener.
        manageDataSettings?.setOnClickListener {
            FirstRunConsentUtil.resetCounter()
            val navController = findNavController()
            navController.navigate(R.id.privacy_to_privacy_setting)
            otTelemetry.Instance().SetSelectedManageConsent(true)
        }
        accept?.setOnClickListener {
            FirstRunConsentUtil.yesToAll()
            FirstRunConsentUtil.resetCounter()
            otTelemetry.Instance().SetSelectedAcceptAllConsent(true)
            val bus = FirstRunEventBus.getDefault()
            // There are three outcomes. If first run is already completed, it finishes with
            // "account". If consent settings are loaded and the network is up, it goes to account
            // info. Otherwise it finishes with "account".
            if (FirstRunUtil.newFirstRunCompleted) {
                bus.post(FinishFirstRun("account", false))
            } else if (ConsentSettings.loaded && QuabeVioApplication.getInstance().networkConnected()) {
                try {
                    val navController = findNavController()
                    navController.navigate(R.id.privacy_to_account_info)
                } catch (ex: IllegalArgumentException) {
                    bus.post(FinishFirstRun(javaClass.simpleName, false))
                    CrashlyticsDelegate.logException(ex)
                    ex.printStackTrace()
                }
            } else {
                bus.post(FinishFirstRun("account", false))
            }
        }
    }

    /**
     * Can run several times (event, animation end, timeout); repeated calls leave the same state.
     */
    private fun showButtons() {
        mManageDataSettings.isEnabled = true
        mAccept.isEnabled = true
        mButtonProgress.visibility = View.GONE
    }

    private fun startProgressTimeout() {
        // The no-argument Handler binds to the calling thread's Looper; here that is the animator
        // callback on the UI thread. After 10000 ms the buttons are enabled even if initialization
        // has not reported done.
        val handler = Handler()
        handler.postDelayed({ showButtons() }, 10000L)
    }

    /**
     * Create the Fragment.
     *
     * @param savedInstanceState Any state that this Fragment saved when it was last ran. This may be {@code null}.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering in onCreate rather than with the view lets InitializeLibraryDone be received
        // before the view exists; onDestroy pairs this with unregister.
        FirstRunEventBus.getDefault().register(this)

        // Skips starting the task when it is already running or done, so returning to this screen
        // does not start it twice.
        if(!InitializeLibraryUtil.isRunning && !InitializeLibraryUtil.isFinished){
            InitializeLibraryUtil.startTask()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.scene_privacy_policy, container, false)

        mContainer = container
        // The layout root must be a ConstraintLayout; the handshake's layout params cast in
        // animateTransition relies on the same parent type.
        mRoot = root as ConstraintLayout
        mUpdatedPolicy = root.findViewById(R.id.updated_policy)
        mPolicyExplanation = root.findViewById(R.id.policy_explanation)
        mReligiousExplanation = root.findViewById(R.id.religious_explanation)
        mTermsExplanation = root.findViewById(R.id.terms_explanation)
        mHandshake = root.findViewById(R.id.handshake)
        mAccept = root.findViewById(R.id.accept)
        mManageDataSettings = root.findViewById(R.id.manage_data_settings)
        mButtonProgress = root.findViewById(R.id.button_progress)
        mBack = root.findViewById(R.id.back)

        setupClickListeners(root)

        val title = arguments?.getString("Title")
        if (title != null){
            mUpdatedPolicy.text = title
        }

        root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself on the first layout pass, so the entrance animation
                // is scheduled only once, 1000 ms later.
                view.removeOnLayoutChangeListener(this)
                val handler = Handler()
                handler.postDelayed({ animateTransition(true) }, 1000)
            }
        })

        // If the manifest or a field is null, the text is set to null and the view shows nothing.
        mPolicyExplanation.text = FirstRunConsentUtil.consentManifest?.purpose?.GetString()
        mTermsExplanation.text = FirstRunConsentUtil.consentManifest?.prompt?.GetString()
        // The disclaimer text is filled, and the view made visible below, only when the trust
        // region requires it.
        if (TrustRegionHolder.trustRegion.required) {
            mReligiousExplanation.text = FirstRunConsentUtil.consentManifest?.religiousDisclaimer?.GetString()
        }

        activity?.runOnUiThread {
            val visibility = if (TrustRegionHolder.trustRegion.required) View.VISIBLE else View.GONE
            mReligiousExplanation.visibility = visibility
        }

        // The buttons start disabled unless initialization already finished; the progress
        // indicator stays hidden until the show animation ends.
        mManageDataSettings.isEnabled = InitializeLibraryUtil.isFinished
        mAccept.isEnabled = InitializeLibraryUtil.isFinished

        mButtonProgress.visibility = View.GONE

        return root
    }

    override fun onDestroy() {
        FirstRunEventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: InitializeLibraryDone) {
        // The event can arrive while no view exists, and showButtons touches view fields, so it
        // only runs when a view is present.
        if (view != null) {
            showButtons()
        }
        if (context != null) {
            // The context is wrapped in a WeakReference, so the download-check callback holds no
            // strong reference to it.
            val weakRef = WeakReference(context!!)
            FirstRunUtil.checkDownloads(FirstRunEntityDbCallback(weakRef))
        }
    }
}
