/*
 * Shows related-content settings as a stack of navigation controllers. Creating the view pushes a
 * controller that lists sections in a reorderable list. Clicking a section that is an
 * RCSectionConfig posts an EventBus PresentEvent carrying a per-section controller. Both
 * controllers start their loader only after the list's first layout. The section controller binds
 * two switches to the config, and each toggle sets the flag, saves the config and posts the same
 * configuration-changed notification.
 */
package quabevio.melvovio.relatedcontent.settings

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.adapters.ItemClickHandler
import quabevio.melvovio.fragments.NavigationFragment
import quabevio.melvovio.fragments.util.LoaderCallbacksUtil
import quabevio.melvovio.relatedcontent.adapters.RCConfigAdapter
import quabevio.melvovio.relatedcontent.adapters.RCSectionAdapter
import core.otFoundation.application.otNotificationCenter
import core.otRelatedContent.config.RCSectionConfig
import core.otRelatedContent.query.IRCQuerySection
import org.greenrobot.eventbus.EventBus
import unnamed.ComparableObject

class RCConfiguration : NavigationFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each onViewCreated call pushes a fresh list controller; the controller reads contentView
        // in its init, so it is built only after super has run.
        pushController(RCConfigController(this))
    }

    internal inner class RCConfigController(parent: NavigationFragment) : NavigationFragment.Controller<View, View>(
        parent,
        R.layout.nux_toolbar_related_content_settings,
        R.layout.rc_settings
    ), ItemClickHandler<IRCQuerySection> {
        /**
         * One loader id per controller instance, reused by restartLoader, so a restart replaces
         * this controller's loader instead of adding another.
         */
        private val _reloadId = LoaderCallbacksUtil.generateID()
        override fun onItemClicked(section: IRCQuerySection) {
            // Clicked items that asType cannot treat as RCSectionConfig produce a null and the
            // click is ignored.
            val config = ComparableObject.asType(section, RCSectionConfig::class.java) ?: return
            val controller = RCSectionController(this@RCConfiguration, config)
            // The detail controller is presented through the event bus rather than pushed from
            // here, so whatever subscribes to PresentEvent decides how it appears.
            EventBus.getDefault().post(NavigationFragment.PresentEvent(this, controller))
        }

        init {
            val list = contentView.findViewById<RecyclerView>(android.R.id.list)
            list.layoutManager = LinearLayoutManager(context)
            val adapter = RCConfigAdapter(context, this)
            // Reordering is enabled on the list before the adapter is attached.
            adapter.setCanReorder(list)
            list.adapter = adapter

            // Start loading once, after the list's first layout pass
            list.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // The adapter doubles as the loader callbacks, so load results go straight
                    // into the list.
                    LoaderManager.getInstance(_parent).restartLoader(_reloadId, null, adapter)
                    // Removing the listener inside its own callback makes the load run once; left
                    // attached, every relayout would restart the loader and reload the list.
                    list.removeOnLayoutChangeListener(this)
                }
            })
        }
    }

    internal class RCSectionController(
        parent: NavigationFragment,
        section: RCSectionConfig
    ) : NavigationFragment.Controller<View, View>(
        parent,
        R.layout.nux_toolbar_related_content_subsettings,
        R.layout.rc_subsettings
    ) {
        /**
         * Generated separately from the list controller's id, so the two screens' loaders do not
         * replace each other.
         */
        private val _reloadId = LoaderCallbacksUtil.generateID()

        init {
            val list = contentView
                .findViewById<View>(android.R.id.list) as RecyclerView
            list.layoutManager = LinearLayoutManager(context)
            val adapter = RCSectionAdapter(context, section)
            adapter.setCanReorder(list)
            list.adapter = adapter
            // Start loading once, after the list's first layout pass
            list.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    LoaderManager.getInstance(_parent).restartLoader(_reloadId, null, adapter)
                    list.removeOnLayoutChangeListener(this)
                }
            })

            val firstLine = contentView.findViewById<View>(R.id.firstLine) as TextView
            // The layout's existing first-line text is kept as a prefix, e.g. text "A" and section
            // title "B" give "A B".
            val title = String.format(
                "%s %s", *arrayOf<Any?>(
                    firstLine.text, section.GetTitle()
                )
            )
            firstLine.text = title

            val enableRCs = contentView
                .findViewById<View>(R.id.enable_show_related_verses)
                .findViewById<View>(R.id.checkBox) as Switch
            // The switch is set before its listener is attached, so restoring the saved state does
            // not save or notify.
            enableRCs.isChecked = section.IsEnabled()
            enableRCs.setOnCheckedChangeListener { buttonView, isChecked ->
                onEnabledChanged(section, buttonView, isChecked)
            }

            val hideZeroResults = contentView
                .findViewById<View>(R.id.enable_hide_zero_results)
                .findViewById<View>(R.id.checkBox) as Switch
            // Set before the listener as above; the config stores "show", so the value is inverted.
            hideZeroResults.isChecked = !section.IsShowEmptyHits()
            hideZeroResults.setOnCheckedChangeListener { buttonView, isChecked ->
                onHideZeroResultsChanged(section, buttonView, isChecked)
            }

            // Sections that open the book to their first location hide the zero-hit row entirely.
            if (section.IsOpenBookToFirstLocation()) {
                val zeroHit = contentView.findViewById<View>(R.id.enable_zero_hit)
                zeroHit.visibility = View.GONE
            }
        }

        companion object {
            /**
             * Writes the flag, saves, then posts with a null sender under the
             * configuration-changed name, so the notice goes out only after Save has been called.
             */
            @JvmStatic fun onEnabledChanged(
                config: RCSectionConfig,
                buttonView: CompoundButton,
                isChecked: Boolean
            ) {
                config.SetEnabled(isChecked)
                config.Save()
                otNotificationCenter.Instance().PostNotification(null, "RelatedContentConfigurationChangedEvent")
            }

            @JvmStatic fun onHideZeroResultsChanged(
                config: RCSectionConfig,
                buttonView: CompoundButton,
                isChecked: Boolean
            ) {
                // Inverted on write to match the inverted read in init, so toggling twice returns
                // the config to its original value.
                config.SetShowEmptyHits(!isChecked)
                config.Save()
                otNotificationCenter.Instance().PostNotification(null, "RelatedContentConfigurationChangedEvent")
            }
        }
    }
}
