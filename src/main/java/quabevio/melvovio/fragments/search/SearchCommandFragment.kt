/*
 * Shows a list of search commands under a search box that starts with the text from the
 * "current_search" argument. Through CommandAdapter.Callback, each list tap comes back to either
 * showInfo or addCommand. showInfo pushes a detail screen, and addCommand either appends the
 * command to the typed query or wraps the query in it. Submitting the query posts a
 * SearchCommandEvent on UXEventBus and then runs onBackPressed. That path clears focus, hides the
 * keyboard and pops this fragment from its container.
 */
package quabevio.melvovio.fragments.search

import android.os.Bundle
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SearchView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.search.adapters.CommandAdapter
import quabevio.melvovio.fragments.search.data.Command
import quabevio.melvovio.fragments.search.data.CommandType
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils

@StabilityInferred(parameters = 0)
class SearchCommandFragment : OTFragment(), CommandAdapter.Callback {

    /** A dummy view that takes focus away from the search view when leaving this screen. */
    private lateinit var mDummyView: View
    /**
     * Holds the query that addCommand reads and rewrites and that onBackPressed takes focus from.
     */
    private lateinit var mSearchView: SearchView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.search_commands, container, false)
        val recyclerView = mRootView.findViewById<RecyclerView>(R.id.recycler_view)

        mDummyView = mRootView.findViewById<View>(R.id.dummy_view)
        mSearchView = mRootView.findViewById(R.id.search_view)

        recyclerView.layoutManager = LinearLayoutManager(context)
        // Passing this fragment as the callback routes the adapter's taps to showInfo and
        // addCommand.
        recyclerView.adapter = CommandAdapter(this)

        // A missing arguments bundle or missing key both fall back to an empty string.
        val query = arguments?.getString("current_search", "") ?: ""
        // Passing false fills the box without firing onQueryTextSubmit.
        mSearchView.setQuery(query, false)
        mSearchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // The event is posted before onBackPressed pops the fragment, so subscribers get
                // the query while this screen is still on the stack.
                UXEventBus.getDefault().post(SearchCommandEvent(query))
                onBackPressed()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Returning true consumes each keystroke, and typing alone triggers nothing.
                return true
            }
        })

        setupToolbar(inflater)

        // An empty click listener makes the root clickable, so taps on blank space are consumed
        // here rather than reaching views behind it.
        mRootView.setOnClickListener {  }
        return mRootView
    }

    private fun setupToolbar(inflater: LayoutInflater) {
        // A toolbar id of 0 means none was set, so the generic toolbar layout is used.
        if (this.mToolbarID == 0) {
            this.mToolbarID = R.layout.nux_toolbar_generic1
        }
        this.mToolbarView = inflater.inflate(this.mToolbarID, null)
        this.mToolbarBack = mToolbarView.findViewById(R.id.back)
        mToolbarBack.setOnClickListener { onBackPressed() }
        this.mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon)
        this.mToolbarOptions.visibility = View.GONE
        val titleView = mToolbarView.findViewById<BaseTextView>(R.id.note_title)
        titleView.text = getString(R.string.search_search_with_commands)
        // Text size and font are applied only when inActivity() returns true.
        if (inActivity()) {
            titleView.setTextSize(COMPLEX_UNIT_SP, 16f)
            titleView.setFamilyAndStyle("SourceSansPro", "regular")
        }
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onBackPressed() {
        // Moving focus to the dummy view keeps the search view from holding focus and the keyboard
        // as the screen closes.
        mSearchView.clearFocus()
        mDummyView.requestFocus()
        UIUtils.hideSoftKeyboard(mSearchView)
        container.pop(this)
    }

    override fun reset() {

    }

    /**
     * Sends the target container and the enum name of the command. SearchCommandInfoFragment turns
     * the "command" string back into a Command with valueOf, so this key and name form must match
     * there.
     */
    override fun showInfo(command: Command) {
        val data = Bundle()
        data.putInt(FragmentTargetContainers.TargetKey,
                targetContainer)
        data.putString("command", command.name)
        container.push(SearchCommandInfoFragment::class.java, data, this)

        AnalyticsDelegate.logEvent("search_commands", "tap_command_info")
    }

    /**
     * For APPEND, query "love" and command "AND" give "love AND ". For other types, a command
     * ending in ")" is opened around the query. For example, "FOO( )" becomes "FOO(", then "FOO(
     * love ) ". Any other command gives "".
     */
    override fun addCommand(command: Command) {
        val query: String = when (command.type) {
            CommandType.APPEND -> mSearchView.query.toString().trim() + " " + command.command + " "
            else -> if (command.command.endsWith(")")) {
                command.command.substring(0, command.command.length - 1).trim() +
                        " " + mSearchView.query.toString().trim() + " )" + " "
            } else ""
        }
        // An empty result leaves the current query unchanged.
        if (query.isNotEmpty())
            mSearchView.setQuery(query, false)

        AnalyticsDelegate.logEvent("search_commands", "")
    }
}
