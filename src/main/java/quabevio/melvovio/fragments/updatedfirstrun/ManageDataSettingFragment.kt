package quabevio.melvovio.fragments.updatedfirstrun

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.TrustRegionHolder
import quabevio.melvovio.fragments.updatedfirstrun.events.FinishFirstRun
import quabevio.melvovio.fragments.updatedfirstrun.events.FirstRunEventBus
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunConsentUtil
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.views.settings.PolicyView
import core.otFoundation.application.otTelemetry
import unnamed.ConsentSettings
import unnamed.ContentSection
import unnamed.OtString
import unnamed.TocEntry

/** The fragment for the privacy settings page. */
class ManageDataSettingFragment : Fragment() {
    companion object {
        fun newInstance(args: Bundle): ManageDataSettingFragment {
            val fragment = ManageDataSettingFragment()
            fragment.arguments = args
            return fragment
        }

        /** The decline button: consent off for the category, then the next screen. */
        @JvmStatic
        fun handlePrimaryClick(fragment: ManageDataSettingFragment, item: ContentSection, v: View) {
            // store consent off
            fragment.setConsent(item, false)
            fragment.showNext()
        }

        /** The accept button: consent on for the category, then the next screen. */
        @JvmStatic
        fun handleSecondaryClick(fragment: ManageDataSettingFragment, item: ContentSection, v: View) {
            // store consent on
            fragment.setConsent(item, true)
            fragment.showNext()
        }

        /** The consents are handed over to be saved: the first run ends from the account step. */
        @JvmStatic
        fun applyDataSetting() {
                    // Runs inside the writeConsents callback, after the consents are handed over
                    // to be saved.
                    otTelemetry.Instance().SetSelectedManageConsent(true)
                    FirstRunEventBus.getDefault().post(FinishFirstRun("account", false))
        }
    }

    private var mIndex: Long = -1
    private var pageNumber = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Advance to this page's consent category
        FirstRunConsentUtil.index = FirstRunConsentUtil.index + 1
        mIndex = FirstRunConsentUtil.index
        // One-based for display: index 0 shows as page 1.
        pageNumber = FirstRunConsentUtil.index.toInt() + 1
    }

    override fun onDestroy() {
        // Undoes the increment from onCreate, so after back navigation the shared index points at
        // the page now on top again.
        FirstRunConsentUtil.index = FirstRunConsentUtil.index - 1
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_data_setting, container, false)

        // Get views
        val back = view.findViewById<View>(R.id.back)
        val mPageNumber = view.findViewById<TextView>(R.id.page_number)
        val handshake = view.findViewById<ImageView>(R.id.handshake)
        val settingType = view.findViewById<TextView>(R.id.setting_type)
        val alwaysActive = view.findViewById<View>(R.id.always_active)
        val message = view.findViewById<TextView>(R.id.message)
        val religiousExplanation: TextView = view.findViewById(R.id.religious_explanation)
        val categoriesContainer = view.findViewById<ViewGroup>(R.id.categories_container)
        val declineButton = view.findViewById<TextView>(R.id.decline_button)
        val acceptButton = view.findViewById<TextView>(R.id.accept_button)

        // Get item
        val item = FirstRunConsentUtil.getItem(mIndex)
        // With no category for this index the page backs out, but it must still return a View.
        if (item == null) {
            activity?.onBackPressed()
            return view
        }

        // Immediately close if back is pressed
        back.setOnClickListener { activity?.onBackPressed() }

        // Icon
        updateIcon(handshake, item)

        // Assign info to views
        updatePageNumber(mPageNumber)
        settingType.text = item.title.GetString()

        // Set up visibility views
        val alwaysActiveSetting = item.enabled // when this is enabled, it means that its always active.
        alwaysActive.visibility = if (alwaysActiveSetting) View.VISIBLE else View.GONE
        // An always-active category cannot be declined.
        declineButton.visibility = if (alwaysActiveSetting) View.GONE else View.VISIBLE

        // Set up category variants
        // All of them have the description as the message
        message.text = item.description.GetString()
        // If non-optional, "accept" should change to "got it"
        if (alwaysActiveSetting) acceptButton.text = getString(R.string.app_consent_acknowledge)
        // Set up click listeners
        declineButton.setOnClickListener { v -> handlePrimaryClick(this, item, v) }
        acceptButton.setOnClickListener { v -> handleSecondaryClick(this, item, v) }

        // Get sub category elements
        val subCategories = item.items
        for ((i, subCategory) in subCategories.withIndex()) {
            // Create the policy view
            val policyView = PolicyView(requireContext())
            policyView.setup(subCategory as TocEntry)
            // Hide divider if last
            if (i == subCategories.length - 1) policyView.hideDivider()
            categoriesContainer.addView(policyView)
        }

        // Religious explanation
        updateReligiousExplanation(item, religiousExplanation)

        // Finish
        return view
    }

    /** Sets consent for everything inside a category element. */
    private fun setConsent(category: ContentSection, on: Boolean) {
        for (subCategory in category.items) {
            // Every sub-category gets the same value. Repeated lookup names overwrite each other.
            // If consents is null, the choice is not stored.
            FirstRunConsentUtil.consents?.put((subCategory as TocEntry).href, on)
        }
    }

    /** Navigate to next screen. */
    private fun showNext() {
        // if there is no next item, go to account part
        if (FirstRunConsentUtil.getItem(FirstRunConsentUtil.index + 1) == null) {
            // The account screen appears only before the new first run is completed, with consent
            // settings loaded and a network connection; otherwise consents are saved here and the
            // first run ends.
            val premiumAccountScreenShown = !FirstRunUtil.newFirstRunCompleted &&
                    ConsentSettings.loaded &&
                    QuabeVioApplication.getInstance().networkConnected()
            if (premiumAccountScreenShown) {
                findNavController().navigate(R.id.privacy_setting_to_account_info)
            } else {
                // save the consents, then finish the first run
                FirstRunConsentUtil.writeConsents(requireContext()) {
                    applyDataSetting()
                }
            }
        } else {
            // if there is a next item, go to the next data category page.
            findNavController().navigate(R.id.privacy_setting_to_privacy_setting)
        }
    }

    /** Determine correct icon based on setting type. */
    private fun updateIcon(handshake: ImageView, category: ContentSection?) {
        // A null category gives an empty title, which selects the fallback icon.
        val type = category?.let { it.title.GetString() } ?: "" // null safe behaviour
        val resolvable = when (type) {
            TYPE_SMART_MESSAGING -> R.attr.otSmartMessagingIcon
            TYPE_APP_PERFORMANCE -> R.attr.otAppPerformanceIcon
            TYPE_STRICTLY_NECESSARY -> R.attr.otStrictlyNecessaryIcon
            else -> R.attr.otHandshakeIcon // fallback icon
        }

        val outValue = TypedValue()
        // If there is no activity or the attribute does not resolve, resourceId stays 0 and the
        // image is cleared.
        activity?.theme?.resolveAttribute(resolvable, outValue, true)
        handshake.setImageResource(outValue.resourceId)
    }

    private fun updatePageNumber(pageNumberView: TextView) {
        val key = getString(R.string.string_of_string)
        pageNumberView.text = OtString.formatNamed(key, pageNumber, FirstRunConsentUtil.getTotal())
    }

    /** Sets the religious explanation text and shows it only where it applies. */
    private fun updateReligiousExplanation(category: ContentSection, religiousExplanation: TextView) {
        // A missing manifest or disclaimer sets null text, so the view is blank.
        religiousExplanation.text = FirstRunConsentUtil.consentManifest?.religiousDisclaimer?.GetString()

        // only set visible if the trust region flag is set and the category is always active
        val showText = TrustRegionHolder.trustRegion.required && category.enabled
        religiousExplanation.visibility = if (showText) View.VISIBLE else View.GONE
    }
}
