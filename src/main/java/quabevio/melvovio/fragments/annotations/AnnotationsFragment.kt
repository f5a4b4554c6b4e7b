/*
 * Shows the annotations of one annotation type inside one category, together with that category's
 * subcategories, and hands every change to the list through a view model. onCreate reads the
 * arguments and builds the view model from them. onCreateView builds the list, its adapters, the
 * search box, an optional toolbar and a Compose add button. onStart launches three collectors on
 * the view model's overview flow: one toggles the progress indicator, and two push categories and
 * annotations into their adapters. onStop cancels those collectors. Taps, long presses and popup
 * menu choices push edit, move or drill-in fragments onto the container, or run creation off the
 * UI thread through GenericAsyncTask.
 */
package quabevio.melvovio.fragments.annotations

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.SearchView

import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.adapters.AnnotationsAdapter
import quabevio.melvovio.adapters.CategoriesAdapter
import quabevio.melvovio.adapters.Category
import quabevio.melvovio.adapters.SeparatedListAdapter
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.events.CategoryDeletedEvent
import quabevio.melvovio.events.NavigateToVerseEvent
import quabevio.melvovio.fragments.AnnotationEditFragment
import quabevio.melvovio.fragments.NoteEditFragment
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.annotations.repo.CategoryRepo
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsFragmentViewModelFactory
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModel
import quabevio.melvovio.fragments.annotations.views.common.AnnotationsFAB
import quabevio.melvovio.fragments.mainToolbar.repo.MainToolbarRepo
import quabevio.melvovio.fragments.split.NotesHolder
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.tasks.AsyncRunnable
import quabevio.melvovio.tasks.GenericAsyncTask
import quabevio.melvovio.tasks.ResultRunnable
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.UidUtil

import com.melvovio.bible.adapters.BetterArrayAdapter
import com.melvovio.bible.views.Toolbar

import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

import unnamed.Annotation
import unnamed.AnnotationManager
import unnamed.OtString
import unnamed.DownloadManager2
import unnamed.LibraryProduct
import unnamed.ObjectList2
import unnamed.CollectionComponent

/**
 * The fragment is its own listener for list clicks, long clicks, popup menu choices and category
 * edits, so every user action comes back through the methods below.
 */
class AnnotationsFragment : OTFragment(), AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CategoryEditFragment.Listener, PopupMenu.OnMenuItemClickListener, Toolbar.OnMenuItemClickListener {

    /**
     * These jobs are set on every onStart and cancelled in onStop, so the flows are collected only
     * while the fragment is started.
     */
    private var onLoadingChangedJob: Job? = null
    private var onCategoriesChangedJob: Job? = null
    private var onAnnotationsChangedJob: Job? = null

    /**
     * Holds a tag id as a string. When it is non-null, initAdapters leaves out the category
     * section and createAnnotation links new notes to this tag. onCreate parses it with toLong, so
     * a value that is not numeric throws there.
     */
    private var mFilterByTag: String? = null
    private var mFilterByHighlighterId: String? = null
    /**
     * Holds the category whose contents are listed. New categories and notes are created under it,
     * and it defaults to 1 when the arguments lack it.
     */
    private var mCategoryId: Long = 0
    private lateinit var mListView: ListView
    private var mSeparatedListAdapter: SeparatedListAdapter? = null
    private var mAnnoAdapter: AnnotationsAdapter? = null
    private var mCategoryAdapter: CategoriesAdapter? = null
    /**
     * A value of 4096 switches the list to per-book ribbon sections with no search box. Any other
     * value gets a category section and a single annotation section. onCreate defaults it to 1.
     */
    private var mAnnotationTypeId = -1L
    // Id of the split screen window this fragment is launched on.
    private var mwindowID: Long = 1
    /**
     * When true, onCreateView inflates a toolbar of its own with a back button and a title.
     */
    private var mTags = false
    private var mContextManager: AnnotationManager? = null
    private var mPopupMenu: PopupMenu? = null
    /**
     * Holds the adapter position of the row the popup was opened for. onMenuItemClick reads the
     * item back from this position, so showPopupMenu sets it before the menu is shown.
     */
    private var mSelectedPositionForPopup = 0
    private var mProgress: View? = null // progress indicator is displayed while the overview is loading

    /**
     * Built in onCreate from the arguments and registered there as a lifecycle observer. Being
     * lateinit, it must not be read before onCreate has run.
     */
    lateinit var viewModel: AnnotationsOverviewViewModel

    /**
     * Handle item click
     * @param anno annotation to handle click on
     */
    private fun annotationClick(anno: Annotation?) {
        if (anno == null) {
            return
        }
        // Type 1 annotations go to the editor, which pushes a NoteEditFragment for that type.
        // Every other type navigates to its verse.
        if (anno.annotationType == 1) editAnnotation(anno)
        else goToAnnotation(anno)
    }

    /**
     * Handle category click
     * @param category category to handle click on
     */
    private fun categoryClick(category: Category) {
        // A Category without an otCategory is the placeholder row for creating a category, so
        // tapping it creates one instead of drilling in.
        if (category.otCategory != null) {
            // Drilling in pushes a new pager fragment rooted at the tapped category. It carries
            // the same type, highlighter filter and window id, along with a fresh UID.
            val bundle = Bundle()
            bundle.putInt(FragmentTargetContainers.TargetKey, targetContainer)
            bundle.putLong("AnnotationTypeId", mAnnotationTypeId)
            // Root Category's should never be null
            bundle.putLong("RootCategoryId",category.otCategory!!.GetObjectId())
            if (mFilterByHighlighterId != null) bundle.putString("FilterHighlighter", mFilterByHighlighterId!!)
            bundle.putLong("UID", UidUtil.createUID())
            bundle.putInt("WindowID", mwindowID.toInt())
            bundle.putBoolean("rc", true)
            bundle.putString("fragment_source", "AnnotationsFragment")
            container.push(AnnotationsPagerFragment::class.java, bundle, this)
        } else { // create the category
            createCategory()
        }
    }

    /**
     * Opens CategoryEditFragment for a new child of mCategoryId and registers this fragment as its
     * listener. The FAB callback and the placeholder row both lead here.
     */
    internal fun createCategory() {
        val bundle = Bundle()
        bundle.putInt(FragmentTargetContainers.TargetKey, targetContainer)
        if (UIUtils.isTablet()) {
            bundle.putInt("WindowID",  2)
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.split_window_fragment_container)
        }
        bundle.putLong("ParentCategoryId", mCategoryId)
        bundle.putLong("UID", UidUtil.createUID())
        bundle.putInt("WindowID", mwindowID.toInt())
        container.push(CategoryEditFragment::class.java, bundle, null)
        // The listener can only be attached after the push, by casting the focused fragment. If
        // that fragment is not a CategoryEditFragment, the cast throws and only a log line is
        // written.
        try {
            (container.focused as CategoryEditFragment).setListener(this)
        } catch (e: Exception) {
            Log.e(TAG, "Couldn't set listener on fragment")
        }

        // Window id 2 logs under study_center with the notes tab. Any other window logs under
        // annotations_list.
        if (mwindowID.toInt() == 2) {
            AnalyticsDelegate.logEvent("study_center", "add_category", *arrayOf(
                AnalyticsParam("tab", "notes")
            ))
        } else {
            AnalyticsDelegate.logEvent("annotations_list", "add_category")
        }
    }

    /**
     * Removes the row from whichever adapter shows it, then deletes the annotation through the
     * manager.
     */
    private fun deleteAnnotation(annotation: Annotation) {
        // In ribbon mode the annotation can sit in any per-book section, so every array adapter
        // section is asked to remove it. Otherwise only mAnnoAdapter holds annotation rows.
        if (mAnnotationTypeId == 4096L) {
            // we are filtering by book when displaying ribbons
            for (aSection in mSeparatedListAdapter!!.sections.keys) {
                val adapter = mSeparatedListAdapter!!.sections[aSection]
                if (adapter is BetterArrayAdapter<*>) {
                    (adapter as BetterArrayAdapter<Annotation?>).remove(annotation)
                }
            }
        } else {
            mAnnoAdapter!!.remove(annotation)
        }
        mContextManager!!.deleteAnnotation(annotation)
    }

    private fun deleteCategory(category: Category) {
        // Builds the confirmation text from what the category holds. For example, 2 subcategories
        // and 1 annotation give "2 " plus the subcategory plural, then " and 1 " plus the
        // annotation plural, inserted into the non-empty delete text. With both counts at zero,
        // the plain delete text is used.
        val message = StringBuilder()
        val res = requireActivity().resources
        if (category.subCategoryCount > 0) {
            message.append(category.subCategoryCount).append(' ')
                .append(res.getQuantityString(R.plurals.subcategory, category.subCategoryCount))
        }
        if (category.annotationCount > 0) {
            if (message.isNotEmpty()) message.append(" and ")
            message.append(category.annotationCount).append(' ')
                .append(res.getQuantityString(R.plurals.annotation, category.annotationCount))
        }
        val messageStr = if (message.isEmpty()) this.getString(R.string.category_delete)
                            else String.format(resources.getString(R.string.category_nonempty_delete), message.toString())
        // Nothing changes until the user confirms. Then the row is removed from the adapter, the
        // category is deleted through the manager and a CategoryDeletedEvent is posted on the UX
        // bus.
        UIUtils.showConfirmDialog(activity, messageStr, DialogInterface.OnClickListener { _, _ ->
            mCategoryAdapter!!.remove(category)
            mContextManager!!.deleteCategory(category.otCategory)
            UXEventBus.getDefault().post(CategoryDeletedEvent())
        })
    }

    private fun editAnnotation(anno: Annotation) {
        val bundle = Bundle()
        bundle.putInt("WindowID", mwindowID.toInt())
        bundle.putInt(FragmentTargetContainers.TargetKey, targetContainer)
        bundle.putLong("AnnotationId", anno.GetObjectId())
        // The type string comes from the annotation's own type, not from the fragment's
        // mAnnotationTypeId.
        bundle.putString("AnnotationType", mapTypeToType(anno.annotationType.toLong()))
        // Only type 1 gets a UID and the rc flag, and it is pushed without a listener. Other types
        // are pushed with this fragment as listener.
        if(anno.annotationType == 1) {
            // can instead launch a note edit fragment if this is a note
            bundle.putLong("UID", UidUtil.createUID())
            bundle.putBoolean("rc", true)
            container.push(NoteEditFragment::class.java, bundle, null)
        } else {
            container.push(AnnotationEditFragment::class.java, bundle, this)
        }
    }

    private fun getSplitAnnotationsFragment(): AnnotationsPagerFragment? {
        // Takes the cached item at index 2 of the split view's pager adapter and casts it to
        // NotesHolder.
        val holder = ActivityManager.Instance().GetAsQuabeVioMainActivity().splitFragment.pagerAdapter.getCachedItem(2) as NotesHolder
        val stackManager = holder.stackManager
        if (stackManager != null) {
            // The top of the stack is the element at index numberElements() - 1, and it is
            // returned only if it is an AnnotationsPagerFragment.
            val fragment = holder.stackManager.peek(stackManager.numberElements() - 1)
            if (fragment is AnnotationsPagerFragment) {
                return fragment
            }
        }
        return null
    }

    /**
     * Create a new annotation
     */
    fun createAnnotation() {
        // The note is created off the UI thread. The result runnable then opens the new note in
        // editAnnotation, which pushes a NoteEditFragment for type 1.
        GenericAsyncTask.runAsync(object : AsyncRunnable<Annotation> {
            override fun run(): Annotation {
                // Creates a type 1 annotation titled with the new note text. It is linked to the
                // filter tag when a non-empty tag is set. The current category is then notified so
                // the note is counted there.
                val annotation = AnnotationManager.getInstance().createAnnotation(
                    OtString(getString(R.string.annotations_new_note)), 1L)
                if(mFilterByTag != null && mFilterByTag!!.isNotEmpty()) {
                    annotation.linkHighlight(AnnotationManager.getInstance().loadTag(mFilterByTag!!.toLong()))
                }
                AnnotationManager.getInstance().loadCategory(mCategoryId).notifyChanged(annotation)
                return annotation
            }
        }, object : ResultRunnable<Annotation> {
            override fun run(result: Annotation) {
                editAnnotation(result)
            }
        })

        // The analytics event is logged as soon as the task is started, before the note exists.
        if (mwindowID.toInt() == 2) {
            AnalyticsDelegate.logEvent("study_center", "add_note", *arrayOf(
                AnalyticsParam("tab", "notes")
            ))
        } else {
            AnalyticsDelegate.logEvent("annotations_list", "add_note")
        }
    }

    override fun finished() {}

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onBackPressed() {
        container.pop(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without a bundle. Arguments are read
        // before the view model is built because the factory takes them as constructor values,
        // with -1 standing for an absent tag or highlighter filter.
        val bundle = requireArguments()
        // The fragment is registered on both the greenrobot bus and the UX bus.
        EventBus.getDefault().register(this)
        UXEventBus.getDefault().register(this)
        mFilterByTag = bundle.getString("FilterTag")
        mFilterByHighlighterId = bundle.getString("FilterHighlighter") // only applicable for the highlighter filter possibly promote to general annotations arguments llater
        mAnnotationTypeId = bundle.getLong("AnnotationTypeId", 1L)
        mCategoryId = bundle.getLong("RootCategoryId", 1L)
        // WindowID defaults to 2 here, replacing the field's initial value of 1.
        mwindowID = bundle.getInt("WindowID", 2).toLong()
        mTags = bundle.getBoolean("Tags", false)
        mContextManager = AnnotationManager.getInstance()

        val viewModelFactory = AnnotationsFragmentViewModelFactory(
            mwindowID.toInt(),
            mFilterByTag?.toLong() ?: -1,
            mFilterByHighlighterId?.toLong() ?: -1,
            mAnnotationTypeId,
            mCategoryId
        )
        viewModel = ViewModelProvider(this, viewModelFactory).get(AnnotationsOverviewViewModel::class.java)
        // Observing the fragment lifecycle lets the view model react to lifecycle events on its
        // own.
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.sectioned_list_annotations, container, false)
        // mListView must be assigned before initAdapters, which sets the list's adapter.
        mListView = mRootView.findViewById<View>(android.R.id.list) as ListView
        mProgress = mRootView.findViewById<View>(R.id.progressIndicator)
        val searchView = mRootView.findViewById<View>(R.id.annotations_search_view) as SearchView
        mListView.onItemClickListener = this
        mListView.onItemLongClickListener = this
        initAdapters()
        // Ribbon lists hide the search box. For other types both callbacks return false, so the
        // SearchView keeps its default handling and no filtering happens here.
        if (mAnnotationTypeId == 4096L) {
            searchView.visibility = View.GONE
        } else {
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    return false
                }
            })
        }

        // Only a tag list builds its own toolbar. A toolbar layout set earlier in mToolbarID is
        // kept, with the annotations toolbar layout as the fallback.
        if (mTags) {
            if (mToolbarID == 0) {
                mToolbarID = R.layout.nux_annotationsfragment_toolbar
            }
            mToolbarView = inflater.inflate(mToolbarID, null)
            mToolbarBack = mToolbarView!!.findViewById(R.id.back) as View
            mToolbarBack!!.setOnClickListener { onBackPressed() }

            val tv : BaseTextView = mToolbarView!!.findViewById<View>(R.id.note_title) as BaseTextView
            tv.text = mTitle
            // Inside an activity, the title gets 16sp text and the regular style of the named
            // family.
            if(inActivity()) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                tv.setFamilyAndStyle("SourceSansPro", "regular")
            }
        }

        // add plus button to the view.
        mRootView.findViewById<ComposeView>(R.id.notes_fab).setContent {
            QuabeVioTheme() {
                val annotationsFABStateFlow = viewModel.annotationsFABModel.collectAsStateWithLifecycle()
                val annotationFABState by annotationsFABStateFlow;
                AnnotationsFAB(annotationFABState, { createCategory() }, { createAnnotation() })
            }
        }

        return mRootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any popup still showing so it does not outlive the fragment.
        mPopupMenu?.dismiss()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The item is read through the list's separated adapter. Items that are not a Category,
        // not an Annotation and not null are ignored.
        val item = parent.adapter.getItem(position)
        if (item is Category) {
            categoryClick(item)
            AnalyticsDelegate.logEvent("annotations_list", "tap_category", *arrayOf(
                AnalyticsParam("annotation_type", AnnotationTypeStringConverter.annotationStrings[mAnnotationTypeId] ?: "unknown")))
            if (mwindowID.toInt() == 2) {
                AnalyticsDelegate.logEvent("study_center", "drill_in", *arrayOf(
                    AnalyticsParam("tab", "notes"),
                    AnalyticsParam("type", "notes_category"),
                    AnalyticsParam("level", mContainer.numberElements().toString())
                ))
            }
        } else if (item is Annotation) {
            AnalyticsDelegate.logEvent("annotations_list", "tap_annotation",
                *arrayOf(
                    AnalyticsParam("list_type", if (mFilterByTag == null) "annotation" else "tag"),
                    AnalyticsParam("annotation_type", AnnotationTypeStringConverter.annotationStrings[mAnnotationTypeId]
                        ?: "unknown")))
            if (mwindowID.toInt() == 2) {
                AnalyticsDelegate.logEvent("study_center", "drill_in", *arrayOf(
                    AnalyticsParam("tab", "notes"),
                    AnalyticsParam("type", "notes"),
                    AnalyticsParam("level", mContainer.numberElements().toString())
                ))
            }
            annotationClick(item)
        } else if (item == null) { // If current list result is empty and you click on the empty notes view (add annotation button), add a new note.
            createAnnotation()
        }
    }

    override fun onItemLongClick(parent: AdapterView<*>?, view: View, position: Int, id: Long): Boolean {
        // Only annotation and category rows open a popup, but the long press is consumed for every
        // row, so onItemClick does not fire after it.
        val item = mListView.adapter.getItem(position)
        if (item is Annotation || item is Category) {
            showPopupMenu(view, position)
        }
        return true // consume event
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean { // TODO: cleanup
        // Dispatches on the type of the item at the position showPopupMenu saved. It returns false
        // for every choice.
        val item = mListView.adapter.getItem(mSelectedPositionForPopup)
        if (item is Annotation) { // handle annotation menu click
            when (menuItem.itemId) {
                R.id.delete -> {
                    // Deleting an annotation asks for confirmation first. On confirm, the row and
                    // the annotation are deleted and the view model is told so the overview can
                    // refresh.
                    val alert = AlertDialog.Builder(activity)
                    alert.setTitle(R.string.really_delete_question)
                    alert.setMessage(R.string.undoable_action_question)
                    alert.setPositiveButton(R.string.delete, DialogInterface.OnClickListener { dialog, _ ->
                        deleteAnnotation(item)
                        viewModel.notifyAnnotationDelete()
                        dialog.dismiss()
                    })
                    alert.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    })
                    alert.show()
                }
                R.id.go_to -> goToAnnotation(item)
                R.id.edit -> editAnnotation(item)
                R.id.move -> {
                    // Move hands the annotation id to AnnotationMoveFragment as
                    // AnnotationInTransit. Categories are moved the same way with
                    // CategoryInTransit.
                    val bundle = Bundle()
                    bundle.putInt(FragmentTargetContainers.TargetKey, targetContainer)
                    bundle.putLong("AnnotationInTransit", item.GetObjectId())
                    bundle.putInt("WindowID", mwindowID.toInt())
                    container.push(AnnotationMoveFragment::class.java, bundle, this)
                }
            }
        } else if (item is Category) { // handle category menu click
            when (menuItem.itemId) {
                R.id.edit -> {
                    // A placeholder category without an otCategory yields id 0 here.
                    val catId = item.otCategory?.GetObjectId()?:0
                    val bundle = Bundle()
                    bundle.putInt(FragmentTargetContainers.TargetKey, targetContainer)
                    bundle.putLong("CategoryId", catId)
                    bundle.putLong("ParentCategoryId", mCategoryId)
                    bundle.putInt("WindowID", mwindowID.toInt())
                    // Editing an existing category attaches this fragment as listener twice: once
                    // through push and once through the focused-fragment cast, which only logs on
                    // failure.
                    container.push(CategoryEditFragment::class.java, bundle, this)
                    try {
                        (container.focused as CategoryEditFragment).setListener(this)
                    } catch (e: Exception) {
                        Log.e(TAG, "Couldn't set listener on fragment")
                    }
                }
                R.id.move -> {
                    val catId = item.otCategory?.GetObjectId()?:0
                    val bundle = Bundle()
                    bundle.putInt(FragmentTargetContainers.TargetKey, targetContainer)
                    bundle.putLong("CategoryInTransit", catId)
                    bundle.putInt("WindowID", mwindowID.toInt())
                    container.push(AnnotationMoveFragment::class.java, bundle, this)
                }
                R.id.delete -> {
                    deleteCategory(item)
                }
                // showPopupMenu makes add_category visible only on the placeholder row. The new
                // category is created off the UI thread under mCategoryId, and its id then opens
                // the editor.
                R.id.add_category -> {
                    val name = getString(R.string.new_category)
                    GenericAsyncTask.runAsync(object : AsyncRunnable<Long?> {
                        override fun run(): Long? {
                            return CategoryRepo.createCategory(name, mCategoryId).GetObjectId()
                        }
                    }, object : ResultRunnable<Long?> {
                        override fun run(result: Long?) { // launch a category edit fragment.
                            val bundle = Bundle()
                            bundle.putInt(FragmentTargetContainers.TargetKey, targetContainer)
                            bundle.putLong("CategoryId", result!!)
                            bundle.putLong("ParentCategoryId", mCategoryId)
                            bundle.putInt("WindowID", mwindowID.toInt())
                            container.push(CategoryEditFragment::class.java, bundle, this@AnnotationsFragment)
                        }
                    })
                }
            }
        }
        return false
    }

    override fun onStart() {
        // The three collectors are relaunched on every start. Each one watches the same overview
        // flow.
        super.onStart()

        onLoadingChangedJob = lifecycleScope.launch {
            viewModel.annotationOverviewModel.collectLatest {
                // The loading flag alone drives the progress indicator.
                if (it.loading) showProgress()
                else hideProgress()
            }
        }

        // The collectors watch the same overview flow. collectLatest cancels an unfinished update
        // when a newer state arrives. The categories are copied into new Category objects before
        // they are handed to the adapter.
        onCategoriesChangedJob = lifecycleScope.launch {
            viewModel.annotationOverviewModel.collectLatest {
                withContext(Dispatchers.Main) {
                    onCategoriesChanged(it.categories.map { category ->
                        Category().apply {
                            otCategory = category.otCategory
                            annotationCount = category.annotationCount
                            subCategoryCount = category.subCategoryCount
                        }
                    })
                }
            }
        }

        onAnnotationsChangedJob = lifecycleScope.launch {
            viewModel.annotationOverviewModel.collectLatest {
                withContext(Dispatchers.Main) {
                    // Each overview item carries only an id, so the full Annotation is loaded
                    // through AnnotationsRepo inside the main-dispatcher block.
                    onAnnotationsChanged(it.annotations.map { item ->
                        AnnotationsRepo.getOtAnnotationForOtAnnotationId(item.annotationId)
                    })
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancelling the jobs stops adapter updates while the fragment is stopped. The next
        // onStart collects again from the flow's current state.
        onLoadingChangedJob?.cancel()
        onCategoriesChangedJob?.cancel()
        onAnnotationsChangedJob?.cancel()
    }

    override fun reset() {}

    /**
     * Annotations were updated, refresh the listview.
     */
    private fun onAnnotationsChanged(newArray: List<Annotation?>) {
        // Ribbon mode with at least one item builds one section per product. An empty list goes to
        // the else branch, which swaps into mAnnoAdapter, and initAdapters gave mAnnoAdapter no
        // section in ribbon mode.
        if (mAnnotationTypeId == 4096L && newArray.isNotEmpty()) {
            // we need to divide the ribbons into separate sections based on the book id.
            val sortedArray = newArray.sortedBy { it!!.GetProductId() }
            val iterator = HashMap<Long?, ArrayList<Annotation?>?>()
            var lastIndex: Long = -1

            val bookList = ArrayList<Long?>()
            for(annotation in sortedArray){
                if(annotation == null) continue
                val curId = annotation.GetProductId()
                if(curId != lastIndex){ // entry doesn't exist yet, create it
                    iterator[curId] = ArrayList()
                    lastIndex = curId
                    bookList.add(annotation.GetProductId())
                }
                val curList: ArrayList<Annotation?>? = iterator[curId]
                curList?.add(annotation)
            }
            // bookList keeps first-seen order, which is ascending product id. Each group gets its
            // own adapter, added as a section titled with the product title or the unknown-book
            // text.
            for(prodId in bookList) {
                val curList: ArrayList<Annotation?> = iterator[prodId]!!
                val adapter = AnnotationsAdapter(activity, R.layout.icon_two_label_list_item)
                val prod = otLibrary.getInstance().getProduct(prodId!!)
                if (prod != null) {
                    mSeparatedListAdapter!!.addSection(prod.GetTitle(), adapter)
                } else {
                    mSeparatedListAdapter!!.addSection(getString(R.string.unknown_book), adapter)
                }
                adapter.swapArray(curList)
            }
        } else { // annotation fragment
            if(mAnnoAdapter != null) {
                mAnnoAdapter?.swapArray(newArray)
            }
        }
    }

    /**
     * Categories were updated, refresh the list view.
     */
    internal fun onCategoriesChanged(categories: List<Category>) {
        // Swaps in the whole list, placeholder rows included, exactly as the collector built it.
        mCategoryAdapter?.swapArray(categories)
    }

    private fun showPopupMenu(anchor: View, position: Int) { // TODO: clean up showPopupMenu()
        // Every item comes from R.menu.annotation, and visibility is then trimmed according to the
        // row type.
        mPopupMenu = PopupMenu(activity, anchor, Gravity.END)
        mPopupMenu!!.inflate(R.menu.annotation)
        mSelectedPositionForPopup = position
        val item = mListView.adapter.getItem(position)
        val menu = mPopupMenu!!.menu
        if (item is Annotation) {
            AnalyticsDelegate.logEvent("annotations_list", "long_press_annotation", *arrayOf(
                AnalyticsParam("list_type", if (mFilterByTag == null) "annotation" else "tag"),
                AnalyticsParam("annotation_type", AnnotationTypeStringConverter.annotationStrings[mAnnotationTypeId] ?: "unknown")
            ))
            menu.findItem(R.id.add_category).isVisible = false
            val annotation = item
            val location = annotation.verseLocation
            // "Go to" is offered only when the location has a book with a nonzero number, or a
            // chapter with at least one verse. When a book is present, the verse's display name is
            // appended to the menu title.
            if (location != null &&
                (location.book != 0 || location.chapter != 0 && location.verse >= 1)) {
                // For example, book 0, chapter 3, verse 1 keeps Go to with its plain title. Book 0
                // with chapter 0 hides it. A nonzero book adds the verse display name to the
                // title.
                if (location.book != 0) {
                    val goToItem = menu.findItem(R.id.go_to)
                    val v = location.getDisplayName(false)
                    goToItem.title = goToItem.title.toString() + " " + v
                }
            } else { // no location
                menu.findItem(R.id.go_to).isVisible = false
            }
            // Type 4096 ribbons offer only Go to and Delete.
            if (annotation.annotationType == 4096) {
                menu.findItem(R.id.edit).isVisible = false
                menu.findItem(R.id.move).isVisible = false
            }
        } else if (item is Category) {
            AnalyticsDelegate.logEvent("annotations_list", "long_press_annotation_category", *arrayOf(
                AnalyticsParam("annotation_type", AnnotationTypeStringConverter.annotationStrings[mAnnotationTypeId] ?: "unknown")
            ))
            menu.findItem(R.id.go_to).isVisible = false
            if (item.otCategory == null) { // This is a category creation placeholder
                menu.findItem(R.id.edit).isVisible = false
                menu.findItem(R.id.move).isVisible = false
                menu.findItem(R.id.delete).isVisible = false
            } else {
                // Real categories lose add_category, so only the placeholder can create a category
                // from this menu.
                menu.findItem(R.id.add_category).isVisible = false
            }
        }
        mPopupMenu!!.setOnMenuItemClickListener(this)
        mPopupMenu!!.show()
    }

    private fun goToAnnotation(annotation: Annotation) {
        // The default document is used only when the product is unknown but the annotation has a
        // location. A missing or unavailable product leads to the redownload dialog instead of
        // navigation.
        var product = otLibrary.getInstance().getProduct(annotation.GetProductId())
        val location = annotation.verseLocation
        if (product == null && location != null) {
            // we couldn't find the correct book we will fall back to our unknown passage.
            product = otLibrary.getInstance().getDefaultDocument()
        }
        if (product != null && product.isAvailable) {
            navigateToAndClose(NavigateToVerseEvent(1, annotation.firstLocation, product))
            // From the burger menu or an activity, the toolbar and study bar are closed and the
            // whole container stack is popped.
            if(inBurgerMenu() || inActivity()){
                UXEventBus.getDefault().post(MainToolbarRepo.Companion.CloseToolbarAndStudyBar())
                container.popAll() // pop annotations pager fragments off of the fragment stack.
            }
            return
        }
        showRedownloadBookDialog(annotation.GetProductId())
    }

    private fun navigateToAndClose(event: NavigateToVerseEvent?) {
        // The event goes out on the greenrobot bus. With window id 2 the container stack is left
        // as it is.
        EventBus.getDefault().post(event)
        if (mwindowID != 2L) {
            container.popAll() // now that we have navigated to verse, we no longer want the annotations fragment.
        }
    }

    /**
     * Show a dialog saying the user does not have this resource installed, asking if they want to download the book.
     */
    private fun showRedownloadBookDialog(productId: Long) {
        // A product with a nonzero book_set_upgrade_id is replaced by that upgrade product. If
        // either lookup returns null, no dialog is shown.
        var product = otLibrary.getInstance().getProduct(productId)
        if(product != null) {
            val upgrade_id = product.getInt64AtColumnNamed("book_set_upgrade_id")
            if(upgrade_id != 0L)
                product = otLibrary.getInstance().getProduct(upgrade_id)
        }

        if(product == null) return
        val title = product.GetTitle()
        // The list of ids to download is built when the download button is clicked, not when the
        // dialog opens.
        val listener = DialogInterface.OnClickListener { _, _ ->
            DownloadManager2.getInstance().downloadProducts(getUndownloadedProductIds(product), false)
        }
        val builder = AlertDialog.Builder(activity)
        val message = this.getString(R.string.resource_missing_for_annotation_unknown)
        // With a title, the dialog offers a download. Without one, it only informs, with an OK
        // button and no download.
        if(title != null) {
            val format = getString(R.string.resource_missing_for_annotation)
            val formattedMessage = String.format(format, title)
            builder.setMessage(formattedMessage)
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.download, listener)
                    .create().show()
        } else {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(R.string.ok, null)
                    .create().show()
        }
    }

    /**
     * Collect the product ids to download: the document itself, or for book sets its component products that are not yet downloaded.
     */
    private fun getUndownloadedProductIds(doc: LibraryProduct): ObjectList2 {
        // The list is typed to boxed Long ids.
        val itemList = ObjectList2(java.lang.Long::class.java)
        val docType = doc.documentType
        // Document types 3, 4 and 5 are expanded into the components of their collection, and only
        // components that are not available are queued. Any other type queues the document itself.
        // A collection lookup that returns null gives an empty list.
        if (docType != 3 && docType != 4 && docType != 5) {
            itemList.addItem(doc.GetObjectId())
        } else {
            val bookSet = otLibrary.getInstance().getCollection(
                doc.GetObjectId()
            )
            if(bookSet!=null)
                for (component in bookSet.components as Iterable<CollectionComponent>) {

                    val curProd = otLibrary.getInstance().getProduct(component.getInt64AtColumnNamed("component_product_id"))
                    if (curProd != null) {
                        if (!curProd.isAvailable)
                            itemList.addItem(curProd.GetObjectId())
                    }
                }
        }
        return itemList
    }

    private fun initAdapters() { // TODO: clean up initAdapters()
        // All three adapters are always created, but the list view only ever sees the separated
        // adapter, which wraps the others as sections.
        mAnnoAdapter = AnnotationsAdapter(activity, R.layout.nux_annotations_list_item)
        mCategoryAdapter = object : CategoriesAdapter(activity, R.layout.nux_annotations_list_item) {
        }
        mSeparatedListAdapter = SeparatedListAdapter(activity)
        // The section order is categories first, unless filtering by tag, and then annotations.
        // Both are skipped in ribbon mode, where onAnnotationsChanged adds per-book sections
        // later.
        if (mAnnotationTypeId != 4096L) { // no need for category section if we are drilling by book name
            if (mFilterByTag == null) { // Only have a category section if we are not filtering by tag
                mSeparatedListAdapter!!.addSection(getString(R.string.annotations_categories), mCategoryAdapter)
            }
            val title = when (mAnnotationTypeId) {
                1L -> this.getString(R.string.ann_type_name_notes)
                4096L -> this.getString(R.string.ann_type_name_book_ribbons)
                16L -> this.getString(R.string.ann_type_name_highlights)
                256L -> "Saved Passages"
                else -> this.getString(R.string.ann_type_name_annotations)
            }
            mSeparatedListAdapter!!.addSection(title, mAnnoAdapter)
        }
        mListView.adapter = mSeparatedListAdapter
    }

    private fun mapTypeToType(annoType: Long): String? {
        // Types other than 1, 4096, 16 and 256 give null, and editAnnotation puts that null into
        // the bundle.
        when (annoType) {
            1L -> return "Ribbon"
            4096L -> return "Ribbon"
            16L -> return "Highlight"
            256L -> return "Bookmark"
        }
        return null
    }

    internal fun hideProgress() {
        // Both progress methods must run on the UI thread, which enforceOnUIThread checks. The
        // loading collector calls them from lifecycleScope.
        UIUtils.enforceOnUIThread()
        mProgress?.visibility = View.GONE
    }

    internal fun showProgress() {
        UIUtils.enforceOnUIThread()
        mProgress?.visibility = View.VISIBLE
    }

    fun setSort(sort: Int, ascending: Boolean) {
        // The sort change goes to the view model. Its new overview state reaches the adapters
        // through the collectors started in onStart.
        viewModel.notifySortChange(sort, ascending)
    }

    companion object {
        private const val TAG = "AnnotationsFragment"

        /* Called from container. Must set arguments as well */
        fun newInstance(arguments: Bundle?): AnnotationsFragment {
            // onCreate calls requireArguments, so passing a null bundle here makes onCreate throw.
            val fragment = AnnotationsFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
