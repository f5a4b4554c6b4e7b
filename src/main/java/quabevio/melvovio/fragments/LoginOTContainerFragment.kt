package quabevio.melvovio.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.consent.TrustRegionHolder
import quabevio.melvovio.util.LoginRestartUtil

import unnamed.ConsentSettings

/**
 * Hosts LoginFragment inside its own header and forwards login outcomes to LoginRestartUtil or
 * back to the container.
 */
class LoginOTContainerFragment : OTFragment(),
    LoginFragment.Listener, LoginFragment.SuccessCallback {

    private lateinit var loginContainer: ViewGroup

    var mLaunchSource = "unknown"

    companion object {
        const val LAUNCH_SOURCE = "launchsource"

        /**
         * The consent settings fetched for the login screen are applied on the UI thread.
         */
        @JvmStatic
        fun onConsentSettings(fragment: LoginOTContainerFragment, settings: Any?) {
            if(fragment.activity != null) {
                // The callback may arrive off the main thread; the activity check skips it after
                // detach, but requireActivity still throws if detachment happens between the check
                // and this call.
                fragment.requireActivity().runOnUiThread {
                    TrustRegionHolder.invoke(settings)
                }
            }
        }
    }

    /**
     * Uses mToolbarID when a subclass or caller has set one; 0 means none was chosen.
     */
    private fun setupHeader(inflater: LayoutInflater) {
        // Fall back to the generic header without options
        if(mToolbarID == 0) {
            mToolbarID = R.layout.nux_toolbar_generic_no_options
        }

        // Load the new header into our toolbar view
        mToolbarView = inflater.inflate(mToolbarID, null)
        mToolbarBack = mToolbarView.findViewById(R.id.back)
        mToolbarBack.setOnClickListener { onBackPressed() }

        // Hide the activity's toolbar since this fragment shows its own header
        if(inActivity()) {
            (activity as OTFragmentActivity).hideToolbar()
            (activity as OTFragmentActivity).hideToolbarShadow()
        }

        // Fetch the consent settings and apply them on the UI thread
        ConsentSettings.fetchConsentSettings { settings ->
            onConsentSettings(this, settings)
        }
    }

    override fun reset() {

    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    /**
     * Back and a plain login success both pop this fragment; onSuccess instead hands off to
     * LoginRestartUtil.
     */
    override fun onBackPressed() {
        container.pop(this)
    }

    override fun onCancel() {
        LoginRestartUtil.onCancel(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_ot_login, container, false)
        loginContainer = mRootView.findViewById(R.id.login_container)

        //Restore the state.
        if(savedInstanceState != null) {
            // Only restored here; nothing in this class saves it, so it stays "unknown" unless set
            // by the owner before recreation.
            mLaunchSource = savedInstanceState.getString(
                LAUNCH_SOURCE,
                "unknown"
            )
        }

        setupHeader(inflater)

        return mRootView
    }

    override fun onLoginSuccess() {
        this.container.pop()
    }

    override fun onSuccess(reInitAnnotations: Boolean) {
        LoginRestartUtil.onSuccess(activity, reInitAnnotations)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The argument bundle is passed on and modified in place, so "fragment_source" also
        // appears in this fragment's own arguments.
        val args = arguments ?: Bundle()

        args.putString("fragment_source", mLaunchSource)
        val existing = childFragmentManager.findFragmentById(R.id.login_container)
        val frag = existing as? LoginFragment ?: LoginFragment.newInstance(args)
        frag.setSuccessCallback(this)
        frag.setListener(this)
        // Added only when the container holds no fragment yet; a restored LoginFragment is reused.
        if (existing == null) {
            childFragmentManager.beginTransaction().add(
                R.id.login_container, frag
            ).commit()
        }
    }
}
