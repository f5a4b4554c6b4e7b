/*
 * Lists the highlight annotations whose ids arrive in the "HighlightIds" argument and opens the
 * editor for a tapped one. onCreateView attaches the adapter to a RecyclerView, fills it and
 * builds the toolbar. reload() turns each id that still loads into a Highlight (id, ARGB color,
 * title) and swaps that list into the adapter. From onCreate to onDestroy the fragment listens on
 * both UXEventBus and EventBus. Any AnnotationDeleted or AnnotationModifiedEvent rebuilds the list
 * from the same ids.
 */
package quabevio.melvovio.fragments.annotations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.ui.graphics.toArgb

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.adapters.Highlight
import quabevio.melvovio.adapters.HighlightChooserAdapter
import quabevio.melvovio.events.AnnotationDeleted
import quabevio.melvovio.events.AnnotationModifiedEvent
import quabevio.melvovio.fragments.AnnotationEditFragment
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.themes.colorData.toColor

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import unnamed.AnnotationManager

class HighlightChooserFragment : OTFragment(), HighlightChooserAdapter.Callback {
    /**
     * Built once per fragment instance with this fragment as its callback. Taps arrive in
     * highlightClicked, and the same adapter is reattached if the view is recreated.
     */
    val adapter = HighlightChooserAdapter(this)

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registering here rather than in onCreateView pairs each registration with the unregister
        // in onDestroy.
        UXEventBus.getDefault().register(this)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        UXEventBus.getDefault().unregister(this)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.fragment_annotations_chooser, container, false)

        val recyclerView = mRootView.findViewById<RecyclerView>(R.id.recycler_view)

        // layout manager
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        reload()
        setupToolbar(inflater)

        return mRootView
    }

    private fun getHighlights(): List<Highlight> {
        val arguments = arguments
        // A missing argument gives an empty list.
        val ids = arguments?.getLongArray("HighlightIds") ?: longArrayOf()

        val highlights = ArrayList<Highlight>(0)
        for (id in ids) {
            val annotation = AnnotationManager.getInstance().loadAnnotation(id)
            // Ids whose annotation no longer loads are skipped, so a deleted highlight drops out
            // on the next reload.
            if (annotation != null) {
                // The style color is converted to an ARGB int for the adapter.
                val color = annotation.style.color.toColor().toArgb()
                val text = annotation.title.value
                highlights.add(Highlight(id, color, text))
            }
        }
        return highlights
    }

    private fun reload() {
        // load highlights again
        val highlights = getHighlights()
        // Each reload repeats every lookup and replaces the whole list.
        adapter.swapList(highlights)
    }

    override fun reset() {
        // nothing
    }

    override fun onBackPressed() {
        container.pop(this)
    }

    private fun setupToolbar(inflater: LayoutInflater) {
        if (mToolbarID == 0) {
            mToolbarID = R.layout.nux_toolbar_generic_no_options
        }
        mToolbarView = inflater.inflate(mToolbarID, null)
        mToolbarBack = mToolbarView.findViewById(R.id.back)
        mToolbarBack.setOnClickListener(View.OnClickListener { onBackPressed() })

        val view = mToolbarView.findViewById<BaseTextView>(R.id.note_title)
        view.text = getString(R.string.highlights)
    }

    /**
     * Opens AnnotationEditFragment for the tapped id, tagged as a "Highlight".
     */
    override fun highlightClicked(highlight: Highlight) {
        val args = Bundle()
        args.putLong("AnnotationId", highlight.id)
        args.putString("AnnotationType", "Highlight")
        container.push(AnnotationEditFragment::class.java, args, this)
    }

    @Subscribe
    fun onEvent(event: AnnotationDeleted) {
        reload()
    }

    @Subscribe
    fun onEvent(event: AnnotationModifiedEvent) {
        reload()
    }
}
