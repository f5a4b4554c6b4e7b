/*
 * Builds a search screen in code: a text field and a button above a list of matching titles.
 * search fills mResults from the featured templates and copies their titles into mAdapter in the
 * same order, so a list position is also an index into mResults. The static companion handlers use
 * that shared state. onSearchClicked runs search with the field's text, and handleItemClick maps a
 * tapped position back to its template and opens the details screen.
 */
package quabevio.melvovio.fragments.nrp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import quabevio.melvovio.R
import quabevio.melvovio.fragments.nrp.data.Element
import quabevio.melvovio.fragments.nrp.data.FeaturedTemplatesData
import unnamed.ClickRouter
import unnamed.ReadingPlanItemClickListener
import unnamed.ViewClickRouter

/**
 * Finds reading plan templates among the featured ones by their title; a found template opens
 * its details.
 */
class ReadingPlanSearchFragment : Fragment() {

    private lateinit var mQuery: EditText
    private lateinit var mAdapter: ArrayAdapter<String>
    /**
     * Holds the results in display order. handleItemClick indexes this list by ListView position,
     * so it must stay in step with mAdapter.
     */
    private val mResults = mutableListOf<Element>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setOnClickListener(ClickRouter(14))

        val bar = LinearLayout(context)
        mQuery = EditText(context)
        mQuery.setSingleLine()
        mQuery.setHint(R.string.reading_plans)
        // A width of 0 with weight 1 lets the field take all the width the button leaves.
        bar.addView(mQuery, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val search = Button(context)
        search.setText(R.string.search)
        search.setOnClickListener(ViewClickRouter(this, 15))
        bar.addView(search)
        root.addView(bar)

        mAdapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, mutableListOf())
        val list = ListView(context)
        list.adapter = mAdapter
        list.onItemClickListener = ReadingPlanItemClickListener(this, root)
        // A height of 0 with weight 1 makes the list fill the height below the bar.
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    /** The featured templates whose title holds the query, ignoring case. */
    fun search(query: String) {
        // Clearing comes first, so a blank or whitespace-only query leaves an empty list.
        mResults.clear()
        val text = query.trim()
        if (text.isNotEmpty()) {
            // A null root list counts as empty and gives no results.
            for (root in FeaturedTemplatesData.rootElements ?: emptyList()) {
                for (element in root.elements) {
                    val title = element.title ?: continue
                    // Matching is a case-insensitive substring test on the trimmed query, so "
                    // john " matches "Gospel of John". An element listed under several roots is
                    // added only once, checked by id.
                    if (title.contains(text, ignoreCase = true) && mResults.none { it.id == element.id }) {
                        mResults.add(element)
                    }
                }
            }
        }
        // Elements without a title were skipped above, so every mapped title is non-null.
        mAdapter.clear()
        mAdapter.addAll(mResults.map { it.title })
    }

    companion object {
        @JvmStatic
        fun onSearchClicked(fragment: ReadingPlanSearchFragment, view: View) {
            fragment.search(fragment.mQuery.text.toString())
        }

        /** Taps on the screen's background do nothing. */
        @JvmStatic
        fun handleViewClick(view: View) {
        }

        @JvmStatic
        fun handleItemClick(rootView: View, fragment: ReadingPlanSearchFragment, parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // A position outside the current results, for example after a new search shrank them,
            // does nothing.
            val element = fragment.mResults.getOrNull(position) ?: return
            // As from the featured list: the details screen downloads a template not yet on the device.
            val arguments = Bundle()
            // The details screen reads TEMPLATE_ID with -1 as its default.
            arguments.putLong("TEMPLATE_ID", element.id)
            arguments.putString("Title", element.title)
            arguments.putString("source", "search")
            fragment.findNavController().navigate(R.id.search_to_details, arguments)
        }
    }
}
