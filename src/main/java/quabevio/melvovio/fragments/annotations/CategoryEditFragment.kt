/*
 * Lets the user rename, move or delete one annotation category. onCreate reads the parent id.
 * onCreateView reads the category id, fills the name box and parent label, wires the buttons and
 * toolbar, and registers with EventBus; onDestroy unregisters it. Saving writes the name and posts
 * CategoryModifiedEvent, which this fragment also receives so it can refresh its parent label.
 * Deleting first counts subcategories and matching annotations through two fetch controllers to
 * build the confirmation text. It then deletes and posts CategoryDeletedEvent on UXEventBus. Back,
 * cancel, save and delete all end in close().
 */
package quabevio.melvovio.fragments.annotations

import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.events.CategoryDeletedEvent
import quabevio.melvovio.events.CategoryModifiedEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.util.otFragmentViewWrapper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import unnamed.AnnotationFetchController
import unnamed.Annotation
import unnamed.AnnotationCategory
import unnamed.AnnotationManager
import unnamed.DatabaseRecord
import unnamed.OtString
import unnamed.FetchController
import unnamed.QueryFilter
import unnamed.SearchPredicate
import unnamed.ComparableObject

class CategoryEditFragment : OTFragment() {
    /**
     * 0 means a new category: the parent row is hidden and save() does nothing.
     */
    private var mCategoryId: Long = 0
    /**
     * Used only to show the parent's name in the label.
     */
    private var mParentCategoryId: Long = 0
    /**
     * Replaced each time createDetailText runs, together with mAnnoFetch.
     */
    private var mCategoryFetch: FetchController? = null
    private var mAnnoFetch: AnnotationFetchController? = null

    // widgets
    private lateinit var mSaveCategory: BaseTextView
    private lateinit var mCancel: BaseTextView
    private lateinit var mTitleView: BaseTextView
    private lateinit var mNameTextBox: EditText
    private lateinit var mParentCategory: View
    private lateinit var mParentLabel: BaseTextView

    // listener
    private var mListener: Listener? = null

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onBackPressed() {
        close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        // arguments!! throws if the fragment was created without a bundle; a missing key reads as
        // 0.
        mParentCategoryId = arguments!!.getLong("ParentCategoryId")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.category_edit, container, false)
        mNameTextBox = mRootView.findViewById(R.id.titleBox)
        mCancel = mRootView.findViewById(R.id.cancel)
        mParentCategory = mRootView.findViewById(R.id.parent_category)
        mParentLabel = mRootView.findViewById(R.id.parent_category_label)
        mSaveCategory = mRootView.findViewById(R.id.save_category)

        val arguments = arguments
        mCategoryId = arguments!!.getLong("CategoryId")

        if (mCategoryId != 0L) {
            // existing category
            val record = AnnotationManager.getInstance().loadCategory(mCategoryId)
            // For a nonzero id, a null record here throws.
            mNameTextBox.setText(record!!.getStringAtColumnNamed("name"))
        } else {
            // new category
            mParentCategory.visibility = View.GONE
        }

        // Hides the soft keyboard once the name box loses focus.
        mNameTextBox.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                UIUtils.hideSoftKeyboard(v)
            }
        }

        // This runs even for a new category; a missing parent or an empty name shows the "none"
        // string instead.
        val record = AnnotationManager.getInstance().loadCategory(mParentCategoryId)
        if (record != null && record.getStringAtColumnNamed("name").value.length > 0) {
            mParentLabel.setText(record.getStringAtColumnNamed("name").value)
        } else {
            val setting_none = getString(R.string.setting_none)
            mParentLabel.setText(setting_none)
        }

        mParentCategory.setOnClickListener(View.OnClickListener { onMoveCategory() })

        mCancel.setOnClickListener(View.OnClickListener { close() })

        mSaveCategory.setOnClickListener(View.OnClickListener { onSaveCategory() })

        // NUX Toolbar
        if (mToolbarID == 0) {
            // A toolbar layout set earlier is kept; this default is used only when none was set.
            mToolbarID = R.layout.nux_toolbar_edit_category
        }
        mToolbarView = inflater.inflate(mToolbarID, null)
        mToolbarBack = mToolbarView.findViewById(R.id.back)
        mToolbarBack.setOnClickListener(View.OnClickListener { close() })

        mTitleView = mToolbarView.findViewById(R.id.note_title)
        mTitleView.text = resources.getString(R.string.annotations_category)
        // When shown inside an activity, the title uses 16sp regular SourceSansPro.
        if (inActivity()) {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            mTitleView.setFamilyAndStyle("SourceSansPro", "regular")
        }

        // The menu icon opens the delete confirmation, not a menu.
        val menuButton: View = mToolbarView.findViewById(R.id.menu_icon)
        menuButton.setOnClickListener {
            onDeleteCategory()
        }

        // consume taps on the background
        mRootView.setOnClickListener { }

        // Registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        wrapper = otFragmentViewWrapper(activity, this)
        // -1 is MATCH_PARENT in both directions. The wrapper, not mRootView, is returned as the
        // fragment's view.
        wrapper.addView(mRootView, LinearLayout.LayoutParams(-1, -1))
        return wrapper
    }

    override fun reset() {
        // nothing
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Reacts only to events for this category, including the one save() posts. It reloads the
     * record and shows the name of whatever category parent_category_id now points to.
     */
    @Subscribe
    fun onEvent(event: CategoryModifiedEvent) {
        if (event.id == mCategoryId) {
            val record = AnnotationManager.getInstance().loadCategory(mCategoryId)

            val db = record!!.parent
            var parent: AnnotationCategory? = null
            if (db != null) {
                val parentId = record.getInt64AtColumnNamed("parent_category_id")
                // The record's parent is treated as an AnnotationManager to look up the parent
                // category.
                parent = ComparableObject.asType(db, AnnotationManager::class.java).loadCategory(parentId)
            }

            // Shows the "none" setting text when the record has no manager or its parent is not
            // found, since parent stays null.
            val parentName = parent?.getStringAtColumnNamed("name")
            mParentLabel.text = parentName?.value ?: getString(R.string.setting_none)
        }
    }

    /**
     * For a new category save() returns early, so this only closes.
     */
    fun onSaveCategory() {
        save()
        close()
    }

    /**
     * Pushes AnnotationMoveFragment with this category as "CategoryInTransit". On tablets the
     * target key is overwritten with the split-window container, and WindowID 2 is added.
     */
    private fun onMoveCategory() {
        val arguments = Bundle()
        arguments.putInt(FragmentTargetContainers.TargetKey, targetContainer)
        arguments.putLong("CategoryInTransit", mCategoryId)
        if (UIUtils.isTablet()) {
            arguments.putInt("WindowID", 2)
            arguments.putInt(
                FragmentTargetContainers.TargetKey,
                R.id.split_window_fragment_container
            )
        }
        container.push(AnnotationMoveFragment::class.java, arguments, this)
    }

    /**
     * New categories (id 0) are skipped. The box text is stored as typed, including an empty
     * string.
     */
    private fun save() {
        if (mCategoryId == 0L) {
            return
        }

        val record = AnnotationManager.getInstance().loadCategory(mCategoryId)!!
        val name = mNameTextBox.text.toString()
        record.putStringAtColumnNamed("name", OtString(name))
        record.Save()

        // post event
        EventBus.getDefault().post(CategoryModifiedEvent(mCategoryId))
    }

    /**
     * The event is posted even when no record was found, and it goes on UXEventBus rather than
     * EventBus.
     */
    private fun delete() {
        val record = AnnotationManager.getInstance().loadCategory(mCategoryId)
        if (record != null) {
            AnnotationManager.getInstance().deleteCategory(record)
        }

        // post event
        UXEventBus.getDefault().post(CategoryDeletedEvent())
    }

    /**
     * The listener is notified before the keyboard is hidden and the fragment is popped.
     */
    private fun close() {
        if (mListener != null) {
            mListener!!.finished()
        }
        UIUtils.hideSoftKeyboard(mNameTextBox)
        container.pop(this)
    }

    /**
     * An empty detail text gives the plain prompt. Otherwise the detail, e.g. "2 subcategories and
     * 1 annotation", is formatted into the non-empty prompt.
     */
    private fun onDeleteCategory() {
        val detailText = createDetailText()
        var message = ""
        if (detailText.isEmpty()) {
            message = getString(R.string.category_delete)
        } else {
            message = resources.getString(R.string.category_nonempty_delete)
            message = String.format(message, detailText)
        }
        // Confirming deletes the category and then closes this screen; the dialog and button
        // arguments are unused.
        UIUtils.showConfirmDialog(activity, message, DialogInterface.OnClickListener { dialog, which ->
            delete()
            close()
        })
    }

    /**
     * Counts come only from page 0 of each fetch. Plural words come from resources, so 1 gives the
     * singular form and 2 the plural.
     */
    private fun createDetailText(): String {
        val sb = StringBuilder()
        val activity = activity
        val res = activity?.resources

        val subcategories = createFetchControllerForCategory().fetchPage(0L)
        // A null or empty page adds nothing to the text.
        if (subcategories != null && subcategories.size() > 0) {
            sb.append(subcategories.size())
            sb.append(' ')
            sb.append(res?.getQuantityString(R.plurals.subcategory, subcategories.size()))
        }

        val annotations = createAnnotationFetchController().fetchPage(0L)
        if (annotations != null && annotations.size() > 0) {
            // " and " is added only when both counts are present.
            if (sb.length > 0) {
                sb.append(" and ")
            }
            sb.append(annotations.size())
            sb.append(' ')
            sb.append(res?.getQuantityString(R.plurals.annotation, annotations.size()))
        }

        return sb.toString()
    }

    private fun createFetchControllerForCategory(): FetchController {
        // Selects child categories whose parent_category_id equals this id, ordered by name. It
        // fetches immediately.
        mCategoryFetch = FetchController(AnnotationManager.getInstance(), AnnotationCategory.TableName())
        val sp = SearchPredicate()
        sp.addInt64(mCategoryId)
        val query = QueryFilter("parent_category_id = ?", sp)
        mCategoryFetch?.setFilter(query)
        mCategoryFetch?.setOrderBy("name")
        mCategoryFetch?.fetch()
        return mCategoryFetch as FetchController
    }

    /**
     * The two placeholders bind in order: the mask against annotation_type_id, then mCategoryId
     * against the column named by Annotation.colorColumn().
     */
    private fun createAnnotationFetchController(): AnnotationFetchController {
        mAnnoFetch = AnnotationFetchController(AnnotationManager.getInstance())
        val columnName = Annotation.colorColumn().value

        val sp = SearchPredicate()
        // annotation type mask
        sp.addInt64(273L)
        sp.addInt64(mCategoryId)
        val query = QueryFilter(
            "annotation_type_id & ? AND " + columnName + " = ?",
            sp
        )
        mAnnoFetch?.setFilter(query)
        mAnnoFetch?.fetch()
        return mAnnoFetch as AnnotationFetchController
    }

    /**
     * Read only in close().
     */
    fun setListener(listener: Listener) {
        mListener = listener
    }

    /**
     * finished() is called once per close(), before the fragment is popped.
     */
    interface Listener {
        fun finished()
    }
}
