/*
 * Shows the description of one search command in a list built by CommandInfoAdapter. The command
 * is chosen by the enum name in the "command" argument. If that argument is missing or names no
 * Command constant, the fragment pops itself, shows an error toast and returns its bare root view.
 * In that case no adapter or toolbar is set up. Back only pops this fragment from its container.
 */
package quabevio.melvovio.fragments.search

import android.os.Bundle
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.search.adapters.CommandInfoAdapter
import quabevio.melvovio.fragments.search.data.Command

@StabilityInferred(parameters = 1)
class SearchCommandInfoFragment : OTFragment() {

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.search_commands_description, parent, false)
        val recyclerView = mRootView.findViewById<RecyclerView>(R.id.recycler_view)

        recyclerView.layoutManager = LinearLayoutManager(context)
        // With no "command" argument, the run block leaves onCreateView early.
        val commandString = arguments?.getString("command") ?: run {
            container.pop(this)
            Toast.makeText(context, R.string.error_an_unknown_err_occurred, Toast.LENGTH_SHORT)
                    .show()
            // The inflated root is still returned so onCreateView has a view while the fragment is
            // being removed.
            return mRootView
        }
        // valueOf throws IllegalArgumentException when the string matches no constant's name.
        // SearchCommandFragment.showInfo writes command.name, which maps back to that same
        // constant.
        val command: Command = try {
            Command.valueOf(commandString)
        } catch (e: IllegalArgumentException) {
            container.pop(this)
            Toast.makeText(context, R.string.error_an_unknown_err_occurred, Toast.LENGTH_SHORT)
                    .show()
            return mRootView
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter is built for this one command and fills the whole list from it.
        val adapter = CommandInfoAdapter(command)
        recyclerView.adapter = adapter

        setupToolbar(inflater)

        // The empty listener makes the root consume taps so they do not pass to views underneath.
        mRootView.setOnClickListener {  }
        return mRootView
    }

    override fun reset() {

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
        titleView.text = getString(R.string.search_keyword_info)
        // Text size and font are changed only when inActivity() returns true.
        if (inActivity()) {
            titleView.setTextSize(COMPLEX_UNIT_SP, 16f)
            titleView.setFamilyAndStyle("SourceSansPro", "regular")
        }
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onBackPressed() {
        container.pop(this)
    }
}
