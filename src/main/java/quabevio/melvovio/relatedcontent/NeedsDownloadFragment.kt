/*
 * Shows a download button and a status line for the entity database. A tap checks connectivity,
 * then hands off to FirstRunUtil.checkDownloads. If the data is already there, the callback asks
 * the parent to show the resource guide. Back navigation pops the container.
 */
package quabevio.melvovio.relatedcontent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.split.ResourceGuideHolder
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import java.lang.ref.WeakReference

class NeedsDownloadFragment : OTFragment() {

    private lateinit var downloadButton: Button
    private lateinit var status: TextView

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    /**
     * The click listener is bound only after both lateinit views are assigned, so a click never
     * reaches an uninitialised field.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.mRootView = inflater.inflate(R.layout.fragment_needs_download, container, false)
        downloadButton = mRootView.findViewById(R.id.download_entity_db)
        status = mRootView.findViewById(R.id.status)
        downloadButton.setOnClickListener { downloadEntityDb() }
        setupToolbar(inflater)
        return mRootView
    }


    override fun reset() {

    }

    override fun onBackPressed() {
        getContainer().pop()
    }

    private fun downloadEntityDb() {
        // Does nothing unless the fragment is attached, because getString and the context used
        // below need an attached fragment.
        if (isAdded && !isDetached && context != null) {
            status.visibility = View.VISIBLE
            val app = QuabeVioApplication.getInstance()
            if (app.networkConnected()) {
                status.text = getString(R.string.downloading)
                // The button is disabled and hidden before the check starts, so repeated taps
                // cannot start a second download.
                downloadButton.isEnabled = false
                downloadButton.visibility = View.GONE

                // Holds the context weakly, so the callback does not keep it from being garbage
                // collected.
                FirstRunUtil.checkDownloads(object: FirstRunEntityDbCallback(WeakReference(context)) {
                    override fun onAlreadyDownloaded() {
                        // The parent is cast to a nullable ResourceGuideHolder. A null parent
                        // skips the call, and a parent of any other type throws.
                        super.onAlreadyDownloaded()
                        (parent as ResourceGuideHolder?)?.showResourceGuideFragment()
                    }
                })

            } else {
                // When offline the button stays visible and enabled, so the user can tap again.
                status.text = getString(R.string.first_run_internet_required)
            }
        }
    }

    private fun setupToolbar(inflater: LayoutInflater) {
        mToolbarID = R.layout.nux_toolbar_generic_no_options
        // Inflated with no parent view, and mToolbarID records the same layout.
        mToolbarView = inflater.inflate(R.layout.nux_toolbar_generic_no_options, null)
        mToolbarView.findViewById<TextView>(R.id.note_title).apply {
            text = getString(R.string.resource_guide)
        }
        mToolbarView.findViewById<View>(R.id.back).apply {
            this.visibility = View.GONE
        }
    }

}
