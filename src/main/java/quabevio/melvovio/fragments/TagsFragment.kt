/*
 * Lists the user's tags in a searchable list, used either to browse annotations by tag or to tick
 * tags on one target annotation. onCreate reads the launch arguments and gathers the target
 * annotation's current tag ids into mAppliedTags. onResume calls reloadList, which loads and sorts
 * all tags off the main thread, then shows them and keeps them in mTags for the search filter.
 * Checkbox toggles edit mAppliedTags, a TagCreationEvent adds a new tag's id to it, and onPause
 * posts the set as a sticky TagChangeEvent. A long press opens a popup to rename or delete a tag,
 * and each change ends in another reload.
 */
package quabevio.melvovio.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.FloatingActionButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.events.TagChangeEvent
import quabevio.melvovio.events.TagCreationEvent
import quabevio.melvovio.fragments.annotations.AnnotationsPagerFragment
import quabevio.melvovio.fragments.annotations.NewTagFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.util.otFragmentViewWrapper

import com.google.common.collect.Lists
import com.melvovio.bible.adapters.BetterArrayAdapter

import core.otFoundation.analytics.AnalyticsParam

import java.util.Collections

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import unnamed.AnnotationManager
import unnamed.OtString
import unnamed.UserTagsTable

/**
 * The fragment is its own row click, row long-click and popup menu listener.
 */
class TagsFragment : OTFragment(), AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {

    private lateinit var mAdapter: BetterArrayAdapter<UserTagsTable>
    /**
     * Full sorted tag list from the last reload; filter searches this rather than what the adapter
     * shows, so clearing the query brings back every tag.
     */
    private var mTags: List<UserTagsTable> = listOf()
    private lateinit var mListView: ListView
    private var mPopupMenu: PopupMenu? = null
    /**
     * Row position stored when the popup opens, read back in onMenuItemClick to find the tag the
     * menu acts on.
     */
    private var mSelectedPositionForPopup = 0
    private lateinit var mSearchView: SearchView
    /**
     * Latest filter job; each new filter call cancels and joins it before scanning.
     */
    private var mFilterJob: Job? = null

    /**
     * Object ids of tags applied to the target annotation; changed by row checkboxes and
     * TagCreationEvent, and published by save.
     */
    private var mAppliedTags: MutableList<Long?>? = null
    /**
     * Zero means no target annotation: rows hide their checkbox and a click opens the annotations
     * for that tag instead.
     */
    private var mTargetAnnotationId: Long = 0L
    
    private var isFromDrawer = false
    private var mLaunchSource: String = "unknown"

    /**
     * Compares lowercased names, so "apple" sorts before "Banana"; a plain compare would put
     * "Banana" first, because uppercase letters order before lowercase ones.
     */
    inner class AnnotationUserTagComparator : Comparator<UserTagsTable> {
        override fun compare(tag1: UserTagsTable, tag2: UserTagsTable): Int {
            return tag1.getStringAtColumnNamed("name").value.toLowerCase()
                .compareTo(tag2.getStringAtColumnNamed("name").value.toLowerCase())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered here and unregistered in onDestroy, so tag creation events reach the fragment
        // while it is paused or its view is gone.
        EventBus.getDefault().register(this)

        // Throws if the fragment was created without an arguments bundle.
        val args = arguments!!

        mTargetAnnotationId = args.getLong("AnnotationId", 0L)
        isFromDrawer = args.getBoolean("is_from_drawer", false)
        mLaunchSource = args.getString("fragment_source", "unknown")

        mAppliedTags = Lists.newArrayList()
        if (mTargetAnnotationId != 0L) {

            val annotation = AnnotationManager.getInstance().loadAnnotation(mTargetAnnotationId)
            //The annotation may not be found
            try {
                // If the annotation isn't found, has no linked objects or the cast fails, the
                // Throwable is dropped and mAppliedTags keeps whatever ids were added before that
                // point.
                for (tag in annotation!!.linkedObjects!!.items as ArrayList<UserTagsTable>)
                    mAppliedTags!!.add(tag.GetObjectId())
            } catch (e: Throwable) {
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.usertag_list, container, false)

        mListView = mRootView.findViewById<View>(android.R.id.list) as ListView
        mSearchView = mRootView.findViewById<View>(R.id.search_view) as SearchView

        mListView.onItemClickListener = this
        mListView.onItemLongClickListener = this

        // The adapter starts with no data; rows appear once reloadList swaps in the tag array from
        // onResume.
        initAdapters()

        // Uses the generic toolbar layout when no toolbar layout id has been set.
        if (mToolbarID == 0)
            mToolbarID = R.layout.nux_toolbar_generic1
        mToolbarView = inflater.inflate(mToolbarID, null)
        val overflow = mToolbarView!!.findViewById<View>(R.id.overflow_icon) as ImageView
        overflow.visibility = View.INVISIBLE
        mToolbarBack = mToolbarView!!.findViewById(R.id.back)
        mToolbarBack.setOnClickListener { onBackPressed() }
        val note_title = mToolbarView!!.findViewById<View>(R.id.note_title) as BaseTextView
        note_title.setText(getString(R.string.annotations_my_tags))
        if (inActivity()) {
            note_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            note_title.setFamilyAndStyle("SourceSansPro", "regular")
        }

        // Submit and each text change both run filter; returning false leaves the SearchView's
        // default handling in place.
        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                filter(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                filter(newText)
                return false
            }
        })

        // The Compose column fills the view and pushes the button to its bottom-end corner with
        // 15dp margins. The plus icon is a white circle of radius 10dp, half the 20dp canvas, so
        // it fills it, crossed by two blue lines through the middle.
        val composeFAB = mRootView.findViewById<ComposeView>(R.id.compose_world)
        composeFAB.setContent {
            QuabeVioTheme {
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth()
                        .padding(start = 0.dp, top = 0.dp, end = 15.dp, bottom = 15.dp),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.End
                ) {
                    FloatingActionButton(onClick = { createTag() }, backgroundColor= QuabeVioTheme.colors.otAccentColor) {
                        Canvas(modifier = Modifier.size(20.dp), onDraw = {
                            drawCircle(color = Color.White, radius = 10.dp.toPx() )
                            drawLine(color = Color.Blue, start = Offset(0f, this.size.height / 2), end = Offset(this.size.width, this.size.height / 2), strokeWidth = 3.dp.toPx())
                            drawLine(color = Color.Blue, start = Offset(this.size.width / 2, 0f), end = Offset(this.size.width / 2, this.size.height), strokeWidth = 3.dp.toPx())
                        })
                    }
                }
            }
        }

        wrapper = otFragmentViewWrapper(getActivity(), this)
        wrapper.addView(mRootView)

        AnalyticsDelegate.logEvent("tags_list", "open",
            AnalyticsParam("source", mLaunchSource)
        )

        // The wrapper holding the root view is returned, not the root view itself.
        return wrapper
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any popup still on screen when the fragment is destroyed.
        EventBus.getDefault().unregister(this)

        mPopupMenu?.dismiss()
    }

    private fun initAdapters() {
        val ta = activity
        // Each row is bound by the fragment's bindView with the tag at that position.
        mAdapter = object : BetterArrayAdapter<UserTagsTable>(ta, R.layout.tag_list_item, null) {
            override fun bindView(view: View, context: Context, position: Int) {
                this@TagsFragment.bindView(view, getItem(position))
            }
        }

        mListView!!.adapter = mAdapter
    }

    private fun bindView(view: View, tag: UserTagsTable?) {
        val checkBox = view.findViewById<View>(R.id.chkTag) as CheckBox

        if (mTargetAnnotationId != 0L) {

            val tagId = tag!!.GetObjectId()

            // Rows are recycled, so the old listener is cleared before isChecked is set; otherwise
            // setting the state would fire the listener bound for a previous tag and toggle that
            // tag's id.
            checkBox.setOnClickListener(null)
            checkBox.setOnCheckedChangeListener(null)

            checkBox.isChecked = mAppliedTags!!.contains(tagId)

            // Toggles membership instead of reading the new checked state: with tag id 7 in the
            // list a change removes it, otherwise adds it.
            checkBox.setOnCheckedChangeListener { _, _ ->
                if (mAppliedTags!!.contains(tagId))
                    mAppliedTags!!.remove(tagId)
                else
                    mAppliedTags!!.add(tagId)

                AnalyticsDelegate.logEvent("tags_list", "toggle_tag")
            }
        } else {
            checkBox.visibility = View.GONE
        }

        val titleLabel = view.findViewById<View>(R.id.titleLabel) as TextView
        titleLabel.text = tag!!.getStringAtColumnNamed("name").value

    }

    /**
     * Runs the search as a new job that first cancels and waits for the previous one, then scans
     * mTags on the IO dispatcher. Matching is a case-insensitive substring test, so "AB" matches
     * "Cabin", and an empty query matches every tag whose name is present. When typing "a" then
     * "ab" quickly, the "a" job stops at its next cancellation check, and its Main-thread swap,
     * launched as a child of a cancelled job, does not run.
     */
    private fun filter(search: String) {
        val previousJob = mFilterJob
        mFilterJob = GlobalScope.launch {
            //Cancel any existing query
            previousJob?.cancelAndJoin()
            launch(Dispatchers.IO) {

                val filteredArray = ArrayList<UserTagsTable>()
                val lowerSearch = search.toLowerCase()
                for (item in mTags) {
                    //Cancellation point
                    if (!isActive)
                        break

                    if (item.getStringAtColumnNamed("name")?.value?.toLowerCase()?.contains(lowerSearch) == true) {
                        filteredArray.add(item)
                    }
                }
                launch(Dispatchers.Main) {

                    mAdapter.swapArray(filteredArray)
                }
            }
        }

    }


    override fun reset() {

    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // A position with no item is ignored.
        val t = mAdapter.getItem(position) ?: return

        // With a target annotation, toggling the row's checkbox fires its checked-change listener,
        // which updates mAppliedTags.
        if (mTargetAnnotationId != 0L) {
            val tagCheck = view.findViewById<View>(R.id.chkTag) as CheckBox
            tagCheck.toggle()
        } else {
            // Without a target, opens the annotations pager filtered by this tag's id, titled with
            // the row's label.
            val args = Bundle()
            args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer())
            args.putString("FilterTag", t.GetObjectId().toString())
            args.putInt("WindowID", mTextEngineId)
            args.putLong("AnnotationTypeId", 273L)
            args.putBoolean("Tags", true)

            val titleLabel = view.findViewById<View>(R.id.titleLabel) as TextView
            args.putString("Title", titleLabel.text.toString())
            args.putString("fragment_source", "TagsFragment")
            args.putBoolean("is_from_drawer", isFromDrawer)

            getContainer().push(AnnotationsPagerFragment::class.java, args, this)
        }
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    /** UserTag modifiers */
    private fun showPopupMenu(anchor: View, position: Int) {
        // Anchored to the long-pressed row and aligned to its end edge; the previous popup
        // reference is replaced.
        mPopupMenu = PopupMenu(activity, anchor, Gravity.END)
        mSelectedPositionForPopup = position
        mPopupMenu!!.inflate(R.menu.tags)
        mPopupMenu!!.setOnMenuItemClickListener(this)
        mPopupMenu!!.show()
    }

    override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
        showPopupMenu(view, position)
        // Returning true consumes the long press, so onItemClick is not also delivered for it.
        return true
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        // Looks the tag up by the stored position at the time the menu item is chosen.
        val tag = mAdapter.getItem(mSelectedPositionForPopup)

        when (menuItem.itemId) {
            R.id.edit -> {
                val editBox = EditText(activity)
                editBox.setHint(R.string.annotations_tag_name)
                // The dialog opens prefilled with the tag's current name.
                editBox.setText(tag!!.getStringAtColumnNamed("name"))
                val alertDialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.annotations_edit_tag)
                    .setView(editBox)
                    .setPositiveButton(R.string.about_ok) { _, _ ->
                        val newName = OtString(editBox.text.toString())

                        // Names over 255 characters are cut to their first 255; for example a
                        // 300-character name is stored as 255 characters.
                        if (newName.value.length > 255) {
                            tag.putStringAtColumnNamed("name", newName.substring(0, 255))
                        } else {
                            tag.putStringAtColumnNamed("name", newName)
                        }

                        // Persists the rename, then reloads so the tag moves to its new sorted
                        // place.
                        tag.Save()
                        reloadList()
                    }
                    .setNegativeButton(R.string.cancel,null)
                    .show()

                // Hides the soft keyboard however the dialog is closed.
                alertDialog.setOnDismissListener { UIUtils.hideSoftKeyboard(editBox) }
                // Keeps the OK button disabled while the box is empty; afterTextChanged sees the
                // new text and beforeTextChanged the text before the edit.
                editBox.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled =
                                s != null && s.length > 0
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled =
                                s != null && s.length > 0
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
                })

                AnalyticsDelegate.logEvent("tags_list", "tap_tag_info")
            }
            R.id.delete -> {
                // Deletion happens only in the confirm callback; both choices log the outcome with
                // a confirmed flag.
                val confirmDialog =
                    ConfirmDialog.newInstance(
                        R.string.delete,
                        R.string.really_delete_question,
                        R.string.delete,
                        R.string.cancel,
                        {
                            deleteTag(tag)

                            reloadList()

                            AnalyticsDelegate.logEvent(
                                "tags_list", "delete_tag",
                                AnalyticsParam( "confirmed", true)
                            )
                        },
                        {
                            AnalyticsDelegate.logEvent(
                                "tags_list", "delete_tag",
                                AnalyticsParam( "confirmed", false)
                            )
                        }
                    )
                confirmDialog.show(requireFragmentManager(), "deleteTagDialog")
            }
        }

        return true
    }

    /**
     * Fetches all tags on the IO dispatcher and sorts them by name. Back on the main thread it
     * replaces the adapter contents, including any filtered list on screen, and updates mTags for
     * later searches.
     */
    private fun reloadList() {
        GlobalScope.launch(Dispatchers.IO) {
            val stylesTagArray = Lists.newArrayList(AnnotationManager.getInstance().allTags as Iterable<UserTagsTable>)
            Collections.sort(stylesTagArray, AnnotationUserTagComparator())
            launch(Dispatchers.Main) {
                mAdapter.swapArray(stylesTagArray)
                mTags = stylesTagArray
            }
        }
    }

    @Subscribe
    fun onEvent(event: TagCreationEvent) {
        // An id of -1 adds nothing; otherwise the new tag's id is added once, so it shows as
        // checked after the reload.
        if (event.tagId != -1L && !mAppliedTags!!.contains(event.tagId)) {
            mAppliedTags!!.add(event.tagId)
        }

        // Removing the sticky event stops it from being delivered again when a subscriber next
        // registers.
        EventBus.getDefault().removeStickyEvent(event)
        reloadList()
    }

    private fun close() {
        getContainer().pop(this)
    }

    /**
     * Pushes the new-tag screen, setting WindowID to 2 only outside a popup. A launch from the
     * note editor also logs a note editor event.
     */
    private fun createTag() {
        val args = Bundle()
        args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer())
        if (!inPopup())
            args.putInt("WindowID", 2)
        getContainer().push(NewTagFragment::class.java, args, this)

        AnalyticsDelegate.logEvent("tags_list", "create_new_tag",
            AnalyticsParam("source", mLaunchSource)
        )

        if (mLaunchSource.compareTo("note_editor") == 0) {
            AnalyticsDelegate.logEvent(
                "note_editor", "add_tag"
            )
        }
    }

    private fun deleteTag(tag: UserTagsTable?) {
        // Deletes through the annotation manager, then reloads so the tag leaves the list.
        AnnotationManager.getInstance().deleteTag(tag)
        reloadList()

        if (mLaunchSource.compareTo("note_editor") == 0) {
            AnalyticsDelegate.logEvent(
                "note_editor", "delete_tag"
            )
        }
    }

    companion object {
        /**
         * Same key that onCreate reads the launch source from.
         */
        const val LAUNCH_SOURCE_KEY : String = "fragment_source"
    }

    /**
     * Posts the target annotation id with the applied tag ids as a sticky event, so a subscriber
     * that registers later still receives the latest set; it is posted even when the id is 0.
     */
    private fun save() {
        val event = TagChangeEvent()
        event.annotationId = mTargetAnnotationId
        event.tagIds = mAppliedTags
        EventBus.getDefault().postSticky(event)
    }

    override fun onBackPressed() {
        close()
    }

    /**
     * Item id 1 is the create entry added in onPrepareOptionsMenu; home pops to the root screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> QuabeVioMainActivity.popToRootAndChangeLocation(activity, null, -1)
            1 -> createTag()
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Clearing first keeps the menu to the single create entry on every prepare.
        menu.clear()
        menu.add(0, 1, 1, getString(R.string.annotations_create_new_tag))
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume so tags created, renamed or deleted elsewhere show up, for
        // example after returning from the new-tag screen.
        reloadList()
    }

    override fun onPause() {
        super.onPause()
        // Publishes the applied tags each time the fragment leaves the foreground.
        save()
    }

}
