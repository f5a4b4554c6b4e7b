/*
 * Shows the privacy consent choices from the first-run consent manifest and saves edits back
 * through ConsentManager. onCreateView fills two maps keyed by each entry's href with the stored
 * choice, hands the manifest groups to ConsentAdapter and registers on UXEventBus; the adapter
 * reports toggles through setCanUse into map alone. Cancel and save compare map against initialMap
 * and, when anything differs, lead through confirm dialogs that end in doSave. Saving runs on a
 * plain thread that posts OnSaved; the subscriber then hides the progress bar and posts
 * OnBackPressed on the UI thread to leave the screen.
 */
package com.melvovio.bible.ui.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.consent.TrustRegionHolder
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunConsentUtil
import com.melvovio.bible.adapters.ConsentAdapter
import com.melvovio.bible.adapters.SetCanUse
import com.melvovio.core.R
import core.otFoundation.analytics.AnalyticsParam
import org.greenrobot.eventbus.Subscribe
import unnamed.ConsentManager
import unnamed.ConsentManifest
import unnamed.ContentSection
import unnamed.TocEntry
import unnamed.TypedMap

public class ConsentSettingsFragment : Fragment(), SetCanUse {
    private lateinit var progressBar: ProgressBar
    /**
     * Snapshot of the stored choices, written only by initMap, so later edits in map can be
     * detected.
     */
    val initialMap = TypedMap(String::class.java)
    val map = TypedMap(String::class.java)

    /**
     * The progress bar is shown before the thread starts and is hidden only by onEvent once
     * OnSaved arrives.
     */
    private fun doSave() {
        progressBar.visibility = View.VISIBLE
        val x = Thread {
            ConsentManager.getInstance().saveConsents(map, TrustRegionHolder.trustRegion)
            UXEventBus.getDefault().post(OnSaved())
        }
        x.start()
    }

    /**
     * Works out each entry's starting value: usage stays 0 when any lookup from settings down to
     * the latest response gives null, becomes 1 for a stored false and 2 for a stored true.
     */
    private fun initMap(manifest: ConsentManifest) {
        for (cg in manifest.consentGroups as Iterable<ContentSection>) {
            for (e in cg.items as Iterable<TocEntry>) {
                val mgr = ConsentManager.getInstance()
                var usage = 0
                mgr.apply {
                    val settings = mgr.settings
                    settings?.apply {
                        val label = this.findServiceByKey(e.href)
                        label?.apply {
                            val i = mgr.findService(this.position, this.label)
                            i?.apply {
                                val response = this.findLatestResponse()
                                response?.apply {
                                    usage = if (this.GetBool("ConsentValue")) 2 else 1
                                }

                            }

                        }
                    }
                }

                // With no stored response, the entry's isHidden value is the default, e.g. usage 0
                // with isHidden true gives checked true; usages 1 and 2 map to false and true.
                val checked = when (usage) {
                    0 -> e.isHidden
                    1 -> false
                    2 -> true
                    else -> false
                }
                map.put(e.href, checked)
                initialMap.put(e.href, checked)
            }
        }
    }

    /**
     * Checks only the keys in map; e.g. an href seeded true that the adapter then set to false
     * through setCanUse differs from initialMap, so this returns true.
     */
    private fun mapHasChanges(): Boolean {
        for (key in map.keys()) {
            if (map.getValue(key as String) != initialMap.getValue(key)) {
                return true
            }
        }

        return false
    }

    /**
     * Offered when leaving with edits: save goes on to the restart notice and then doSave, while
     * discard leaves without saving.
     */
    private fun showCancelDialog() {
        val b = AlertDialog.Builder(activity)
        b.setTitle(R.string.app_consent_save_changes)
                .setMessage(R.string.app_consent_offer_save)
                .setPositiveButton(R.string.menu_save) { dialog, which ->
                    dialog.dismiss()
                    showSaveDialog()
                }
                .setNegativeButton(R.string.app_consent_discard_changes) { dialog, which -> onDiscardClicked(dialog, which) }
        b.create().show()
    }

    private fun showSaveDialog() {
        val b = AlertDialog.Builder(activity)
        b.setTitle(R.string.app_consent_settings_updated)
                .setMessage(R.string.app_consent_take_effect_after_restart)
                .setPositiveButton(R.string.ok) { dialog, which ->
                    doSave()
                }
        b.create().show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsDelegate.logEvent("advanced_settings", "open_privacy")
        UXEventBus.getDefault().post(OnCreate())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(quabevio.melvovio.R.layout.fragment_consent_settings, container, false)
        val cancel = v.findViewById<View>(quabevio.melvovio.R.id.cancel)
        val save = v.findViewById<View>(quabevio.melvovio.R.id.save)
        val rv = v.findViewById<RecyclerView>(quabevio.melvovio.R.id.recycler_view)

        progressBar = v.findViewById<ProgressBar>(quabevio.melvovio.R.id.progress)

        cancel.setOnClickListener {
            AnalyticsDelegate.logEvent("privacy_settings", "cancel", AnalyticsParam("changes_made", mapHasChanges()))
            if (mapHasChanges()) {
                showCancelDialog()
            } else {
                UXEventBus.getDefault().post(OnBackPressed())
            }

        }

        save.setOnClickListener {
            AnalyticsDelegate.logEvent("privacy_settings", "save", AnalyticsParam("changes_made", mapHasChanges()))
            if (mapHasChanges()) {
                showSaveDialog()
            } else {
                UXEventBus.getDefault().post(OnBackPressed())
            }

        }

        // Without a manifest, the view is returned before the maps are filled and before bus
        // registration, so both buttons see no changes and only post OnBackPressed.
        val manifest = FirstRunConsentUtil.consentManifest ?: return v

        initMap(manifest)

        val adapter = ConsentAdapter(this, manifest.consentGroups)
        rv.adapter = adapter

        val llm = LinearLayoutManager(activity)
        rv.layoutManager = llm
        adapter.notifyDataSetChanged()
        ViewCompat.setNestedScrollingEnabled(rv, false)
        progressBar.visibility = View.GONE
        UXEventBus.getDefault().register(this)
        return v
    }

    override fun onDestroy() {
        UXEventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun setCanUse(name: String, canUse: Boolean) {
        map.put(name, canUse)
    }

    @Subscribe
    fun onEvent(event: OnSaved) {
        // OnSaved is posted from the save thread, so the UI changes are moved onto the main thread
        // here.
        activity.runOnUiThread({
            progressBar.visibility = View.GONE
            UXEventBus.getDefault().post(OnBackPressed())
        })
    }

    /**
     * OnCreate, OnBackPressed and OnSaved carry no data; they are markers posted on UXEventBus.
     */
    class OnCreate

    companion object {
        @JvmStatic
        fun onDiscardClicked(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                    UXEventBus.getDefault().post(OnBackPressed())
        }
    }

    class OnBackPressed

    class OnSaved
}
