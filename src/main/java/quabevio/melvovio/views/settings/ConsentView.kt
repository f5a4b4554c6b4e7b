/*
 * Builds one consent category card with a title, a description, a group switch, one PolicyView row
 * per policy and an optional religious disclaimer. setup inflates the layout, fills the texts and
 * resolves the theme color before it builds the rows and the switch, because the switch tint reads
 * styledColor. The group switch starts on when any policy has a stored positive consent. Toggling
 * it logs an analytics event and passes the new value to setCanUse for every policy href in the
 * category.
 */
package quabevio.melvovio.views.settings

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.annotation.ColorInt
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseSwitch
import quabevio.melvovio.consent.TrustRegionHolder
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunConsentUtil
import com.melvovio.bible.adapters.SetCanUse
import core.otFoundation.analytics.AnalyticsParam
import unnamed.ConsentManager
import unnamed.ContentSection
import unnamed.TocEntry

class ConsentView : FrameLayout {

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
     * Theme color resolved from otStyledBackground by updateStyledColor and used as the thumb tint
     * of a checked switch. It stays 0 until setup runs.
     */
    @ColorInt
    private var styledColor: Int = 0

    private fun init() {

    }

    private fun createTopicItems(container: LinearLayout, category: ContentSection) {
        // Each policy becomes a PolicyView appended in list order, so an empty category adds no
        // rows.
        for ((i, policy) in (category.items as Iterable<TocEntry>).withIndex()) {
            val policyView = PolicyView(context)
            policyView.setup(policy)
            // Only the last row hides its divider: with 3 items, index 2 drops it while rows 0 and
            // 1 keep theirs.
            if (i == category.items.Length() - 1) {
                policyView.hideDivider()
            }
            container.addView(policyView)
        }
    }

    private fun setupGroupSwitch(category: ContentSection, s: Switch, setCanUse: SetCanUse) {
        // The group switch is on as soon as one policy of the category has a stored consent.
        var isGranted = false
        for (policy in category.items as Iterable<TocEntry>) {
            val manager = ConsentManager.getInstance()
            // A policy with no manifest entry, or null settings, yields a null record and counts
            // as not granted.
            val manifestPolicy = manager.settings?.findServiceByKey(policy.href)
            val record = if (manifestPolicy != null) {
                manager.findService(manifestPolicy.position, manifestPolicy.label)
            } else {
                null
            }
            val response = record?.findLatestResponse()
            // Only an explicit true in ConsentValue counts, so false or a missing response lets
            // the search go on to the next policy.
            if (response?.GetBool("ConsentValue") == true) {
                isGranted = true
                break
            }
        }

        s.isChecked = isGranted

        updateThumbTint(s)

        // When category.enabled is true the switch is locked and dimmed to half opacity, so the
        // user cannot change it, though its checked state is still shown.
        if (category.enabled == true) {
            s.isEnabled = false
            s.alpha = 0.5f
        }

        // The listener is attached after isChecked is set, so the initial state neither logs an
        // event nor calls setCanUse.
        s.setOnCheckedChangeListener { _, isChecked ->
               onGroupSwitchChecked(category, s, setCanUse, isChecked)
        }
    }

    private fun updateReligiousExplanation(category: ContentSection, relTextView: TextView) {
        relTextView.text = FirstRunConsentUtil.consentManifest?.religiousDisclaimer?.GetString()

        // The disclaimer shows only when the trust region requires it and the category is enabled.
        // Otherwise GONE removes it from the layout.
        if (TrustRegionHolder.trustRegion.required && category.enabled == true) {
            relTextView.visibility = View.VISIBLE
        } else {
            relTextView.visibility = View.GONE
        }
    }

    private fun onGroupSwitchChecked(
        category: ContentSection,
        s: Switch,
        setCanUse: SetCanUse,
        isChecked: Boolean
    ) {
        AnalyticsDelegate.logEvent(
            "privacy_settings", "toggle_section",
            AnalyticsParam("section", category.type)
        )

        // Every policy in the category gets the same value, so switching off revokes all of them,
        // not only the granted ones.
        updateThumbTint(s)
        (category.items as Iterable<TocEntry>).forEach { policy ->
            setCanUse.setCanUse(
                policy.href,
                isChecked
            )
        }
    }

    private fun updateStyledColor() {
        val tv = TypedValue()
        // resolveRefs is true, so tv.data holds the resolved value rather than a reference to
        // another resource.
        context.theme.resolveAttribute(R.attr.otStyledBackground, tv, true)
        styledColor = tv.data
    }

    private fun updateThumbTint(s: Switch) {
        // Checked switches use the theme color and unchecked ones use white.
        s.thumbDrawable.setTint(if (s.isChecked) styledColor else context.getColor(R.color.white))
    }

    fun setup(category: ContentSection, setCanUse: SetCanUse) {
        // The layout is inflated without a parent and then added as a child of this view.
        val view = LayoutInflater.from(context).inflate(R.layout.consent_item, null)
        addView(view)
        val nameViev = view.findViewById<TextView>(R.id.group_title)
        val switch = view.findViewById<BaseSwitch>(R.id.group_switch)
        val descViev = view.findViewById<TextView>(R.id.group_description)
        val containerForSwitches = view.findViewById<LinearLayout>(R.id.container_for_switches)
        val relTextView = view.findViewById<TextView>(R.id.religious_explanation)

        nameViev.text = category.title.GetString()
        descViev.text = category.description.GetString()

        // This must run before setupGroupSwitch, because the switch's first tint reads
        // styledColor.
        updateStyledColor()
        createTopicItems(containerForSwitches, category)
        setupGroupSwitch(category, switch, setCanUse)
        updateReligiousExplanation(category, relTextView)
    }
}
