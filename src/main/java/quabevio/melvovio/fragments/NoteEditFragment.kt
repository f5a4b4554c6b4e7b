/*
 * Edits one note annotation that belongs to a reading window. onCreateView reads WindowID and
 * AnnotationId, then an IO coroutine creates a note from the reading view's location or selection,
 * or loads an existing one, and updateFields fills the views on the main thread. save writes the
 * editor text back into the annotation on pause, back, destroy and before the icon chooser opens.
 * ParserDelegate turns verse references in the text into ReferenceSpans whenever the editor loses
 * focus, and they are removed about 250 ms after it gains focus, so reference taps work while the
 * editor is unfocused. Toolbar, overflow menu and tag buttons push other fragments onto the shared
 * container, and EventBus and KeyBoardEventBus events keep fields, tags and focus in step.
 */
package quabevio.melvovio.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.util.SplitWindowControl
import quabevio.melvovio.UXControl.util.StudyBarUIUtil
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.activities.NoteEditCallback
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.activities.annotations.NoteIconChooserFragment
import quabevio.melvovio.bridge.font.AndroidFontManager
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.epub.EPubWindowManager
import quabevio.melvovio.events.AnnotationModifiedEvent
import quabevio.melvovio.events.DismissSoftKeyboardEvent
import quabevio.melvovio.events.NavigateToVerseEvent
import quabevio.melvovio.events.TagChangeEvent
import quabevio.melvovio.fragments.annotations.AnnotationMoveFragment
import quabevio.melvovio.fragments.annotations.AnnotationsFragment
import quabevio.melvovio.fragments.annotations.NoteTitleFragment
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationCreationEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.viewModels.NoteEditorViewModel
import quabevio.melvovio.fragments.annotations.viewModels.NoteEditorViewModelFactory
import quabevio.melvovio.fragments.split.ParallelHolder
import quabevio.melvovio.fragments.split.events.OpenNoteInSplitEvent
import quabevio.melvovio.fragments.split.events.SelectSplitTabEvent
import quabevio.melvovio.fragments.support.AnnotationScrollViewEdit
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.splitWindow.bottomBar.SplitWindowBottomBarController
import quabevio.melvovio.splitWindow.bottomBar.SplitWindowTabsEnum
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.ImageUtils
import quabevio.melvovio.util.TextUtils
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.images.AsyncTask
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus
import quabevio.melvovio.util.keyboard.events.KeyBoardStateChangeEvent
import quabevio.melvovio.views.FlowLayout
import quabevio.melvovio.views.util.otFragmentViewWrapper
import com.google.common.collect.Lists
import com.melvovio.bible.util.AnnotationUtils
import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.font.otFontManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.AppSession
import unnamed.SettingsManager
import unnamed.Annotation
import unnamed.AnnotationManager
import unnamed.DatabaseRecord
import unnamed.OtString
import unnamed.LibraryProduct
import unnamed.ReadingLocation
import unnamed.UserTagsTable
import quabevio.melvovio.fragments.annotations.models.dataModels.VerseParserDelegate
import quabevio.melvovio.fragments.annotations.repo.VerseNoteParser

/**
 * Sentinel AnnotationId value: createNoteFromAnnotationId treats -1 as a request to build a new
 * note from the reading view's current selection.
 */
const val CREATE_FROM_SELECTION: Int = -1

/**
 * Sentinel AnnotationId value: -2 makes createNoteFromAnnotationId build a new note at the start
 * of the reading view's visible range.
 */
const val CREATE_FROM_LOCATION: Int = -2

/**
 * Upper bound on note length in characters. The same 48000 is passed literally to
 * CustomLengthFilter in onCreateView and formatted into the alert text by showAlert.
 */
const val MAX_NOTE_SIZE: Int = 48000

/**
 * Lifecycle order matters here. onCreate registers on both buses, onCreateView binds views and
 * starts the asynchronous load, onResume re-parses references and onDestroy unregisters and
 * performs a final save.
 */
class NoteEditFragment : OTFragment() {
    /**
     * Read from the isRecordOffset argument in onCreateView and again in createNote. When true,
     * createNote takes the document-note branch even if both locations carry verse locations.
     */
    private var isRecordOffset = false
    /**
     * The note being edited. It is null until the IO coroutine started by
     * createNoteFromAnnotationId assigns it, and delete sets it back to null, after which save and
     * the matching event handlers skip their work. AnnotationNoteCreatedHandler reads it directly.
     */
    var mAnnotation: Annotation? = null
    /**
     * Tag ids for the current note. onCreateView creates it empty, getAppliedTagIds appends to it
     * and a TagChangeEvent replaces it with the event's list.
     */
    private lateinit var mAppliedTagIds: MutableList<Long>
    /**
     * Scroll position of mScrollView, captured in handleTouch just before a reference span's
     * onClick runs.
     */
    private var mCachedScrollViewY = 0
    private lateinit var mCategoryButton: View
    private lateinit var mCategoryView: BaseTextView
    private lateinit var mContentEditText: EditText
    private lateinit var mCreated: TextView
    private lateinit var mDummy: View
    private lateinit var mIconButton: ImageView
    private lateinit var mIconButtonLayout: View
    private lateinit var mOverflowIcon: ImageView
    private var mPopupMenu: PopupMenu? = null
    lateinit var mProgressSpinner: View
    /**
     * The pending delayed span removal. Every focus change cancels it, and gaining focus replaces
     * it with a fresh SpanRemovalTask.
     */
    private var mRemovalTask: SpanRemovalTask? = null
    private lateinit var mScrollView: ScrollView
    private lateinit var mTagLayout: FlowLayout
    private lateinit var mTagsButton: Button

    lateinit var mTitleView: BaseTextView

    lateinit var mToast: Toast
    private lateinit var mUpdated: TextView
    private lateinit var mVerseLabel: TextView
    /**
     * Reading window whose EPub view and document back note creation and navigation. It stays -1
     * until onCreateView reads the WindowID argument, which defaults to 1.
     */
    private var windowId: Long = -1
    /**
     * One parser per fragment. Its spans list is what handleTouch hit-tests: parse fills it and
     * removeSpans empties it.
     */
    private val sParserDelegate = ParserDelegate()

    /**
     * Adapter that lets the private handleTouch function be installed as the editor's touch
     * listener in onCreateView.
     */
    private val handleTouch = View.OnTouchListener { view, event ->
        handleTouch(view, event)
    }

    /**
     * Refreshes the views only when the modified annotation is the one on screen. Events for other
     * ids, including the -1 that close posts when no note is held, are ignored.
     */
    @Subscribe
    fun onEvent(event: AnnotationModifiedEvent) {
        mAnnotation?.let {
            if (event.id == it.GetObjectId()) {
                updateFields()
            }
        }
    }

    @Subscribe
    fun onEvent(event: TagChangeEvent) {
        // Removing the sticky event on receipt keeps the same tag change from being delivered
        // again to a subscriber that registers later.
        EventBus.getDefault().removeStickyEvent(event)
        mAnnotation?.let {
            if (event.annotationId == it.GetObjectId()) {
                mAppliedTagIds = event.tagIds
                val tags = AnnotationManager.getInstance().getAllTags()
                // The tags on the note are replaced outright by the event's list. Every tag
                // AnnotationManager knows is detached, then each listed id is linked. Example: a
                // note tagged A and B receives an event listing B and C; all tags are removed, B
                // and C are linked, and the note ends with B and C.
                for (i in 0 until tags.items.size) {
                    mAnnotation!!.removeTag(tags.getItem(i.toLong()) as UserTagsTable)
                }
                mAnnotation!!.getLinkedObjects()
                for (i in mAppliedTagIds.indices) {
                    val tag = UserTagsTable(mAppliedTagIds[i], AnnotationManager.getInstance())
                    if (mAnnotation!!.hasTag(tag)) {
                        mAnnotation!!.removeTag(tag)
                    }
                    mAnnotation!!.linkHighlight(tag)
                }
            }
        }
        // The tag buttons are rebuilt whether or not the event's annotation id matched this note.
        updateTags()
    }

    /**
     * Clearing focus when the keyboard hides fires onContentFocusChanged with hasFocus false,
     * which re-parses verse references into clickable spans.
     */
    @Subscribe
    fun onEvent(event: KeyBoardStateChangeEvent) {
        if (event.isHidden) {
            mContentEditText.clearFocus()
        }
    }

    /**
     * Saves the current text, then pushes NoteIconChooserFragment for this note with popTree set,
     * and drops focus and hides the keyboard. With no note loaded only the analytics event is
     * logged.
     */
    private fun chooseNoteIcon() {
        save()
        mAnnotation?.let {
            val arguments = Bundle()
            arguments.putInt(FragmentTargetContainers.TargetKey, targetContainer)
            arguments.putLong("NoteId", it.GetObjectId())
            arguments.putBoolean("popTree", true)
            arguments.putInt("WindowID", windowId.toInt())
            container.push(NoteIconChooserFragment::class.java, arguments, this)
            mContentEditText.clearFocus()
            UIUtils.hideSoftKeyboard(mContentEditText)
        }
        AnalyticsDelegate.logEvent("note_editor", "change_icon")
    }

    /**
     * Posts a sticky AnnotationModifiedEvent so subscribers that register later still receive it,
     * then pops this fragment. The id is -1 when no note is held, for example right after delete.
     */
    private fun close() {
        val annotationId = if (mAnnotation != null) mAnnotation!!.GetObjectId() else -1L
        EventBus.getDefault().postSticky(AnnotationModifiedEvent(annotationId))
        container.pop(this)
    }

    /**
     * Runs on the IO coroutine. It creates either a verse note or a document note for the given
     * range, sets its title from AnnotationUtils, caches that title in mTitle and announces the
     * new id. It returns null only when document-note creation yields null.
     */
    private fun createNote(bookLocation: ReadingLocation?, secondLocation: ReadingLocation?): Annotation? {
        // Re-reads the flag from the arguments. requireArguments throws IllegalStateException if
        // the fragment has none.
        isRecordOffset = requireArguments().getBoolean("isRecordOffset")
        val doc = EPubWindowManager.Instance().getDocument(windowId)
        val aNote: Annotation?
        if (bookLocation?.getVerseLocation() != null && secondLocation?.getVerseLocation() != null && !isRecordOffset) {
            // Both ends carry verse locations and the offset flag is off, so a verse note spanning
            // location1 to location2 is created and titled with the false variant of
            // getAnnotationTitle.
            val location1 = bookLocation.getVerseLocation()
            val location2 = secondLocation.getVerseLocation()
            mTitle = AnnotationUtils.getAnnotationTitle(windowId, location1, location2, false)
            aNote = AnnotationManager.getInstance().createNote(location1, location2)
            aNote.setTitle(OtString(AnnotationUtils.getAnnotationTitle(windowId, location1, location2, false)))
        } else {
            // Otherwise a document note is created against the window's document with a generic
            // title. It is retitled just below with the verse-range title, true variant, when both
            // verse locations exist.
            aNote = AnnotationManager.getInstance().createDocumentNote(
                    bookLocation,
                    secondLocation,
                    OtString(AnnotationUtils.getAnnotationTitle(windowId, true)),
                    doc)
            val location1 = bookLocation?.getVerseLocation()
            val location2 = secondLocation?.getVerseLocation()
            val title = if (location1 != null && location2 != null) {
                AnnotationUtils.getAnnotationTitle(windowId, location1, location2, true)
            } else {
                AnnotationUtils.getAnnotationTitle(windowId, true)
            }
            // The document-note result is treated as nullable, so the title is only set on a note
            // that was actually created.
            aNote?.setTitle(OtString(title))
        }
        // For a created note the final stored title is cached in mTitle, and an
        // AnnotationModifiedEvent carries the new id to subscribers.
        if (aNote != null) {
            val title = aNote.getTitle()!!.value
            mTitle = title
            EventBus.getDefault().post(AnnotationModifiedEvent(aNote.GetObjectId()))
        }
        return aNote
    }

    /**
     * Loads or creates the note off the main thread, then refreshes the views on Main.
     * onCreateView itself runs on the main thread, so this updateFields cannot run before
     * onCreateView returns, by which point setupToolbar has bound mTitleView.
     */
    private fun createNoteFromAnnotationId(annotationId: Long) :Unit {
        // -2 creates a note at the current location, -1 from the current selection
        GlobalScope.launch(Dispatchers.IO) {
            // Any id other than the two sentinels is loaded through AnnotationManager. Whatever
            // comes back becomes mAnnotation, and if it is null, updateFields returns at once.
            mAnnotation = when (annotationId) {
                -2L -> createNoteFromLocation()
                -1L -> createNoteFromSelection()
                else -> AnnotationManager.getInstance().loadAnnotation(annotationId)
            }

            launch(Dispatchers.Main) {
               updateFields()
            }
        }

    }

    /**
     * Uses the start of the reading view's current range as both ends, so the new note is anchored
     * at a single point. getView must return a view for windowId or the !! throws.
     */
    private fun createNoteFromLocation(): Annotation? {
        val webview = EPubWindowManager.Instance().getView(windowId)!!
        val currentLocation = webview.webFragment.currentRange.start
        val location = ReadingLocation.convertLocation(currentLocation)
        return createNote(location, location)
    }

    /**
     * Takes both ends from the reading view's current selection and hands them to createNote.
     */
    private fun createNoteFromSelection(): Annotation? {
        val webview = EPubWindowManager.Instance().getView(windowId)
        val startLocation = webview!!.GetSelectedStartPosition()
        val endLocation = webview.GetSelectedEndPosition()
        return createNote(startLocation, endLocation)
    }

    /**
     * Nulling mAnnotation after deletion makes the later save calls in onPause and onDestroy skip,
     * and makes close post -1.
     */
    private fun delete() {
        if (mAnnotation != null) {
            AnnotationManager.getInstance().deleteAnnotation(mAnnotation!!)
            mAnnotation = null
        }
    }

    /**
     * Both dialog buttons end in an analytics event that records whether the deletion was
     * confirmed.
     */
    private fun deleteAnnotation() {
        UIUtils.showConfirmDialog(activity, R.string.annotation_delete, DialogInterface.OnClickListener { dialogInterface, i -> onDeleteConfirmed() }, DialogInterface.OnClickListener { dialogInterface, i -> onDeleteCancelled() })
    }

    /**
     * delete runs before close, so the AnnotationModifiedEvent that close posts carries -1 rather
     * than the deleted id.
     */
    private fun onDeleteConfirmed() {
        delete()
        close()
        AnalyticsDelegate.logEvent("note_editor", "delete", AnalyticsParam("confirmed", true))
    }

    private fun onDeleteCancelled() {
        AnalyticsDelegate.logEvent("note_editor", "delete", AnalyticsParam("confirmed", false))
    }

    /**
     * Pushes TagsFragment for this note into the same target container, tagged with note_editor as
     * its source. The analytics event is logged even when no note is loaded.
     */
    private fun editTags() {
        if (mAnnotation != null) {
            val arguments = Bundle()
            arguments.putInt(FragmentTargetContainers.TargetKey, targetContainer)
            arguments.putInt("WindowID", windowId.toInt())
            arguments.putLong("AnnotationId", mAnnotation!!.GetObjectId())
            arguments.putString("fragment_source", "note_editor")
            container.push(TagsFragment::class.java, arguments, this)
        }
        AnalyticsDelegate.logEvent("note_editor", "edit_tags")
    }

    /**
     * Moving focus to the dummy view first takes it off the editor, which runs the blur path of
     * onContentFocusChanged. The title editor then opens in DialogActivity's dialog container, not
     * in this fragment's container.
     */
    private fun editTitle() {
        mDummy.requestFocus()
        if (mAnnotation != null) {
            val arguments = Bundle()
            arguments.putLong("AnnotationID", mAnnotation!!.GetObjectId())
            arguments.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
            DialogActivity.launch(activity, NoteTitleFragment::class.java, arguments)
        }
        AnalyticsDelegate.logEvent("note_editor", "tap_to_edit_title")
    }

    /**
     * Appends the id of every linked object, each cast to UserTagsTable, to mAppliedTagIds without
     * clearing it first. Nothing is added when no note is loaded.
     */
    fun getAppliedTagIds() {
        val appliedTags = mAnnotation?.getLinkedObjects()
        if (appliedTags != null) {
            for (tag in appliedTags.items) {
                val tmpTag = tag as UserTagsTable
                mAppliedTagIds.add(tmpTag.GetObjectId())
            }
        }
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    /**
     * Hit-tests the parsed reference spans against the touch point and opens the tapped span's
     * verse popup.
     */
    private fun handleTouch(view: View, event: MotionEvent): Boolean {
        var handled = false
        var spanTouched: ReferenceSpan? = null
        // performClick keeps accessibility click handling working for this custom touch listener,
        // matching the ClickableViewAccessibility suppression on onCreateView.
        view.performClick()
        // Span rects are in the editor's own coordinates, the same space as MotionEvent x and y. A
        // hit counts only on ACTION_UP, and if several spans contain the point the last one in the
        // list wins.
        for (span in sParserDelegate.getSpans()) {
            val rect = span.getViewRect(mContentEditText)
            if (rect.contains(event.x.toInt(), event.y.toInt())) {
                if (event.action == MotionEvent.ACTION_UP) {
                    handled = true
                    spanTouched = span
                }
            }
        }
        // On a hit the scroll position is cached, the span's onClick runs and
        // AnnotationScrollViewEdit is told to ignore the next scroll. Returning true consumes the
        // event. Returning false lets the EditText handle it normally, so with the span list empty
        // every tap just places the cursor.
        if (event.action == MotionEvent.ACTION_UP && handled) {
            mCachedScrollViewY = mScrollView.scrollY
            spanTouched!!.onClick(mContentEditText)
            AnnotationScrollViewEdit.ignoreNextScroll = true
        }
        return handled
    }

    /**
     * Pushes AnnotationMoveFragment with this note's id under AnnotationInTransit. On tablets
     * WindowID is set to 2; otherwise it is left out.
     */
    private fun moveAnnotation() {
        if (mAnnotation != null) {
            val arguments = Bundle()
            arguments.putInt(FragmentTargetContainers.TargetKey, targetContainer)
            arguments.putLong("AnnotationInTransit", mAnnotation!!.GetObjectId())
            if (UIUtils.isTablet()) {
                arguments.putInt("WindowID", 2)
            }
            container.push(AnnotationMoveFragment::class.java, arguments, this)
        }
        AnalyticsDelegate.logEvent("note_editor", "change_category")
    }

    /**
     * Opens the reader at the event's location, either inside this window or as a pushed
     * WebTextEngineFragment. It does not pop this fragment itself.
     */
    private fun navigateToAndClose(event: NavigateToVerseEvent) {
        var document: LibraryProduct? = event.document
        val location = event.coreLocation
        val productId: Long
        if (document != null) {
            productId = document.GetObjectId()
        } else {
            // When the event has no document, the product id stored in AppSession under key 1252
            // (default 0) is used and the document is looked up in the library.
            productId = AppSession.getInstance().getLong(1252, 0)
            document = otLibrary.getInstance().getDocument(productId)
        }
        // The target location is handed over through WebTextEngineFragment's static
        // mDefaultBibleLocation, so it must be set before either branch opens the reader.
        WebTextEngineFragment.mDefaultBibleLocation = location

        val targetContainer = targetContainer
        // In the notes holder container the split bar switches to the NOTES tab, the document
        // opens in this window's reading view and the library is closed. Elsewhere a
        // WebTextEngineFragment is pushed onto this container.
        if (targetContainer == R.id.notes_holder_fragment_container) {
            SplitWindowBottomBarController.setTabByEnum(SplitWindowTabsEnum.NOTES)
            val aWebView = EPubWindowManager.Instance().getView(windowId)!!
            aWebView.webFragment.OpenDocumentInWindow(document, 2L, location)
            UXEventBus.getDefault().post(ParallelHolder.CloseLibraryEvent())
        } else {
            val arguments = Bundle()
            arguments.putInt("WindowID", windowId.toInt())
            arguments.putInt(FragmentTargetContainers.TargetKey, targetContainer)
            arguments.putBoolean("annotationedit", true)
            // A titled document passes its title as Title. The product id is written onto the
            // default location only in the branch where the title is null.
            if (document?.GetTitle() != null) {
                arguments.putString("Title", document.GetTitle())
            } else if (document != null) {
                val title = document.GetTitle()
                arguments.putString("Title", title)
                WebTextEngineFragment.mDefaultBibleLocation.SetProductId(productId)
            }
            container.push(WebTextEngineFragment::class.java, arguments, this)
        }
    }

    /**
     * The toolbar back button shares the back-press path, so it also saves before closing.
     */
    private fun onBackClicked() {
        onBackPressed()
    }

    /**
     * Same push as chooseNoteIcon, but without saving first and with WindowID set only on tablets.
     * Returning false leaves the menu click unconsumed, so the menu's normal handling still runs;
     * the other menu handlers follow the same rule.
     */
    private fun onChangeIconMenuItem(item: MenuItem): Boolean {
        mAnnotation?.let {
            val arguments = Bundle()
            arguments.putInt(FragmentTargetContainers.TargetKey, targetContainer)
            arguments.putLong("NoteId", it.GetObjectId())
            arguments.putBoolean("popTree", true)
            if (UIUtils.isTablet()) {
                arguments.putInt("WindowID", 2)
            }
            container.push(NoteIconChooserFragment::class.java, arguments, this)
            mContentEditText.clearFocus()
            UIUtils.hideSoftKeyboard(mContentEditText)
        }
        return false
    }

    private fun onDeleteMenuItem(item: MenuItem): Boolean {
        deleteAnnotation()
        return false
    }

    /**
     * Focusing the editor enters editing mode through onContentFocusChanged and puts the cursor at
     * the very start of the text.
     */
    private fun onEditMenuItem(item: MenuItem): Boolean {
        mContentEditText.requestFocus()
        mContentEditText.setSelection(0, 0)
        return false
    }

    private fun onEditTagsMenuItem(item: MenuItem): Boolean {
        editTags()
        return false
    }

    private fun onEditTitleMenuItem(item: MenuItem): Boolean {
        editTitle()
        return false
    }

    private fun onIconButtonClick() {
        chooseNoteIcon()
    }

    private fun onMoveMenuItem(item: MenuItem): Boolean {
        moveAnnotation()
        return false
    }

    /**
     * Opens a second NoteEditFragment for the same note in a new OTFragmentActivity, with WindowID
     * 4 and AnnotationTypeId 1.
     */
    private fun onOpenFullscreenMenuItem(item: MenuItem): Boolean {
        mAnnotation?.let {
            val arguments = Bundle()
            arguments.putInt("WindowID", 4)
            arguments.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
            arguments.putLong("AnnotationTypeId", 1L)
            arguments.putLong("AnnotationId", it.GetObjectId())
            OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), NoteEditFragment::class.java, arguments)
        }
        return false
    }


    /**
     * Empties this container and opens the split window and study bar if the split is closed. It
     * then selects the NOTES tab, and only after that posts the event that opens this note there.
     */
    private fun onOpenSplitMenuItem(item: MenuItem): Boolean {
        mAnnotation?.let {

            container.popAll()
            if (!SplitWindowControl.getInstance().isOpen()) {
                SplitWindowControl.getInstance().toggleSplitWindow()
                StudyBarUIUtil.getInstance().toggleStudyBar()
            }
            UXEventBus.getDefault()
                .post(
                    SelectSplitTabEvent(
                        SplitWindowTabsEnum.NOTES
                    )
                )
            UXEventBus.getDefault().post(OpenNoteInSplitEvent(it.GetObjectId()))
        }
        return false
    }

    /**
     * The button has two roles. While editing, onContentFocusChanged shows a check icon here and a
     * click just ends editing by moving focus to the dummy view. Otherwise the click builds and
     * shows the note menu.
     */
    private fun onOverflowClick() {
        if (mContentEditText.hasFocus()) {
            mContentEditText.clearFocus()
            mDummy.requestFocus()
        } else {
            // The menu is built fresh on each click from R.menu.edit_note, anchored at the toolbar
            // options view.
            val popup = androidx.appcompat.widget.PopupMenu(requireActivity(), mToolbarOptions, Gravity.END)
            popup.inflate(R.menu.edit_note)
            val menu = popup.menu

            val editTitle = menu.findItem(R.id.edit_title)
            editTitle.setOnMenuItemClickListener { item ->
                onEditTitleMenuItem(item)
            }

            val editTags = menu.findItem(R.id.edit_tags)
            editTags.setOnMenuItemClickListener { item ->
                onEditTagsMenuItem(item)
            }

            val editIcon = menu.findItem(R.id.edit)
            editIcon.setOnMenuItemClickListener { item ->
                onEditMenuItem(item)
            }

            val changeCategory = menu.findItem(R.id.change_category)
            changeCategory.setOnMenuItemClickListener { item ->
                onMoveMenuItem(item)
            }

            val changeIcon = menu.findItem(R.id.change_icon)
            changeIcon.setOnMenuItemClickListener { item ->
                onChangeIconMenuItem(item)
            }

            val share = menu.findItem(R.id.share_note)
            share.setOnMenuItemClickListener { item ->
                onShareMenuItem(item)
            }

            // Open fullscreen is removed when the fragment is already in an activity, and is wired
            // only when a note exists. Open in split follows the same pattern with inSplit.
            if (inActivity()) {
                menu.removeItem(R.id.open_fullscreen)
            } else if (mAnnotation != null) {
                val openFull = menu.findItem(R.id.open_fullscreen)
                openFull.setOnMenuItemClickListener { item ->
                    onOpenFullscreenMenuItem(item)
                }
            }

            if (inSplit()) {
                menu.removeItem(R.id.open_splitscreen)
            } else if (mAnnotation != null) {
                val openSplit = menu.findItem(R.id.open_splitscreen)
                openSplit.setOnMenuItemClickListener { item ->
                    onOpenSplitMenuItem(item)
                }
            }

            val delete = menu.findItem(R.id.delete_note)
            delete.setOnMenuItemClickListener { item ->
                onDeleteMenuItem(item)
            }

            popup.show()
        }
    }

    private fun onShareMenuItem(item: MenuItem): Boolean {
        shareNote()
        return false
    }

    /**
     * Pushes AnnotationsFragment filtered to the tapped tag's id, and records this fragment as its
     * parent in Crashlytics first.
     */
    private fun onTagButtonClick(tag: UserTagsTable, tagButton: BaseButton) {
        val args = Bundle()
        args.putInt(FragmentTargetContainers.TargetKey, targetContainer)
        args.putString("FilterTag", tag.GetObjectId().toString())
        args.putLong("AnnotationTypeId", 273L)
        args.putBoolean("Tags", true)
        // A Bundle keeps the last value written for a key, so Title ends up as the tapped button's
        // text.
        args.putString("Title", " title ...")
        args.putString("Title", tagButton.text?.toString())
        if (UIUtils.isTablet()) {
            args.putInt("WindowID", 2)
        }
        CrashlyticsDelegate.setString("ANNOTATIONS_FRAGMENT_PARENT", NoteEditFragment::class.java.simpleName)
        container.push(AnnotationsFragment::class.java, args, this)
    }

    private fun onTitleClick() {
        editTitle()
    }

    /**
     * Saving before close stores the note content before close posts its AnnotationModifiedEvent.
     */
    override fun onBackPressed() {
        save()
        close()
    }

    /**
     * Registration here is paired with unregistration in onDestroy, so events arrive for the
     * fragment's whole lifetime, not only while it is visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        KeyBoardEventBus.getDefault().register(this)
    }


    /**
     * Binds views, reads the arguments, starts the asynchronous note load and wires listeners, the
     * length filter and the toolbar. It then returns the wrapper view.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_note_edit, container, false)
        mScrollView = mRootView.findViewById(R.id.scroll_view)
        mContentEditText = mRootView.findViewById(R.id.note_view)
        mProgressSpinner = mRootView.findViewById(
                R.id.progress_spinner)
        mVerseLabel = mRootView.findViewById(
                R.id.verse_ref_label)
        mTagLayout = mRootView.findViewById(R.id.tag_layout)
        mTagsButton = mRootView.findViewById(R.id.btn_add_tag)
        mIconButtonLayout = mRootView.findViewById(R.id.icon_button_layout)
        mIconButton = mRootView.findViewById(R.id.iconButton)
        mDummy = mRootView.findViewById(R.id.dummy_focus_view)
        mCreated = mRootView.findViewById(R.id.created_text_view)
        mUpdated = mRootView.findViewById(
                R.id.updated_text_view)
        mCategoryButton = mRootView.findViewById(R.id.category_container)
        mCategoryView = mRootView.findViewById(R.id.category_text_view)
        mContentEditText.customSelectionActionModeCallback = NoteEditCallback()
        mIconButtonLayout.setOnClickListener { onIconButtonClick() }
        mToast = Toast.makeText(context, "", Toast.LENGTH_LONG)
        // A missing WindowID argument defaults to 1.
        windowId = arguments?.getInt("WindowID", 1)?.toLong() ?: 1L
        isRecordOffset = arguments?.getBoolean("isRecordOffset") ?: false
        // A missing AnnotationId defaults to -1, which createNoteFromAnnotationId treats as a
        // request to create a note from the current selection.
        val annotationId = arguments?.getLong("AnnotationId", -1) ?: -1L

        createNoteFromAnnotationId(annotationId)
        var composeWorld : ComposeView = mRootView.findViewById(R.id.compose_world)

        // viewModels is lazy, so this factory runs at the first read of noteEditorViewModel inside
        // the compose content, and only if the fragment's store has no NoteEditorViewModel yet.
        // The id passed is -1 unless the IO load has already set mAnnotation by then.
        val noteEditorViewModel by viewModels<NoteEditorViewModel> {
            NoteEditorViewModelFactory(
                mAnnotation?.GetObjectId() ?: -1L,
                1L,
                -1L,
                AnnotationCreationEnum.NO_CREATION.ordinal,
                1L,
                ContainingWindowEnum.ACTIVITY
            )
        }
        composeWorld.setContent {
            noteEditorViewModel
        }
        mTagsButton.setOnClickListener { editTags() }
        mCategoryButton.setOnClickListener { moveAnnotation() }
        // Created after the load is launched. The later updateFields on Main does not touch this
        // list.
        mAppliedTagIds = Lists.newArrayList()
        // setupToolbar binds mTitleView and mOverflowIcon, which updateFields and
        // onContentFocusChanged write to.
        setupToolbar(inflater)
        updateNotesFont()
        mContentEditText.setOnTouchListener(handleTouch)
        mContentEditText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> onContentFocusChanged(view, hasFocus) }
        // A single CustomLengthFilter replaces any filters set on the EditText, capping the
        // content at 48000 characters.
        val FilterArray = arrayOfNulls<InputFilter>(1)
        FilterArray[0] = CustomLengthFilter(48000)
        mContentEditText.filters = FilterArray
        // The returned view is the wrapper holding mRootView, not mRootView itself.
        wrapper = otFragmentViewWrapper(activity, this)
        wrapper.addView(mRootView)
        // Clears the text selection in this window's reading view, if that view exists.
        var webview = EPubWindowManager.Instance().getView(windowId)
        webview?.webFragment?.ClearSelection()
        return wrapper
    }

    /**
     * Switches between editing and reading mode. Gaining focus schedules span removal after about
     * 250 ms and shows the check icon on the overflow button. Losing focus cancels any pending
     * removal, re-parses the text into spans at once and restores the overflow icon.
     */
    private fun onContentFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            if (mRemovalTask != null) {
                mRemovalTask!!.cancel(true)
            }
            mRemovalTask = SpanRemovalTask()
            mRemovalTask!!.execute()
            val typedValue = TypedValue()
            requireContext().theme.resolveAttribute(R.attr.otCheckIcon, typedValue, true)
            mOverflowIcon.setImageResource(typedValue.resourceId)
        } else {
            if (mRemovalTask != null) {
                mRemovalTask!!.cancel(true)
            }
            val contents: Editable = mContentEditText.text
            sParserDelegate.parse(contents)
            val typedValue = TypedValue()
            requireContext().theme.resolveAttribute(R.attr.otPrimaryOverflowIcon, typedValue, true)
            mOverflowIcon.setImageResource(typedValue.resourceId)
        }
    }

    /**
     * save runs after the buses are unregistered and is skipped if the note was deleted. Any popup
     * menu still showing is dismissed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        KeyBoardEventBus.getDefault().unregister(this)
        save()
        if (mPopupMenu != null) {
            mPopupMenu!!.dismiss()
        }
    }

    /**
     * Focus is cleared first, so an open edit session ends and spans are re-parsed before the item
     * is handled. Item 292 is the go-to-verse entry added in onPrepareOptionsMenu, and home closes
     * without saving here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var retVal = true
        mContentEditText.clearFocus()
        val id = item.itemId
        when (id) {
            android.R.id.home -> close()
            292 -> navigateToAndClose(NavigateToVerseEvent(1L, mAnnotation?.getFirstLocation()))
            else -> retVal = super.onOptionsItemSelected(item)
        }
        return retVal
    }

    /**
     * Persists the note whenever the fragment pauses, then parks focus on the dummy view and hides
     * the keyboard so editing mode ends.
     */
    override fun onPause() {
        super.onPause()
        save()
        mContentEditText.clearFocus()
        mDummy.requestFocus()
        UIUtils.hideSoftKeyboard(mContentEditText)
    }

    /**
     * Rebuilds the menu with one go-to entry, id 292, labelled with go_to plus the first verse
     * location's display text. No entry is added when the note has no verse location.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        // The menu is only rebuilt for a loaded note with a valid id.
        if (mAnnotation != null && mAnnotation!!.GetObjectId() != -1L) {
            menu.clear()
            var verseReferenceText: String? = null
            val annotationLoc = mAnnotation!!.getFirstLocation()
            if (annotationLoc?.getVerseLocation() != null) {
                verseReferenceText = getString(R.string.go_to) + annotationLoc.getVerseLocation()!!.toDisplayString(false)
            }
            if (verseReferenceText != null) {
                menu.add(0, 292, 1, verseReferenceText)
            }
        }
    }

    /**
     * Refreshes the fields when a note is loaded and schedules SpanInsertTask to re-parse
     * references after about 250 ms. It then reapplies the theme and leaves focus on the dummy
     * view.
     */
    override fun onResume() {
        super.onResume()
        if (mAnnotation != null) {
            updateFields()
        }
        SpanInsertTask().execute()
        applyTheme()
        onShow()
        mContentEditText.clearFocus()
        mDummy.requestFocus()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().post(DismissSoftKeyboardEvent())
    }

    /**
     * Opens a popup reader at loc, anchored at the target rect, with WindowID 3 and the Note flag.
     * Nothing happens for a null location.
     */
    private fun popupVerse(loc: ReadingLocation?, target: Rect) {
        if (loc != null) {
            val prodID = loc.productId
            // A product id of 0 counts as none. If the id is 0 or not found, the library's default
            // document is used and its id is written back onto loc.
            var product: LibraryProduct? = if (prodID != 0L) otLibrary.getInstance().getDocument(prodID) else null
            if (product == null) {
                product = otLibrary.getInstance().getDefaultDocument()
            }
            loc.SetProductId(product!!.GetObjectId())
            val arguments = Bundle()
            arguments.putInt(FragmentTargetContainers.TargetKey, targetContainer)
            arguments.putInt("WindowID", 3)
            arguments.putBoolean("Note", true)
            WebTextEngineFragment.mDefaultBibleLocation = loc
            OTFragmentPopup.launch(activity, WebTextEngineFragment::class.java, arguments, target)
        }
    }

    /**
     * Copies the title view into mTitle and the editor text into the annotation's content, then
     * calls Save. The annotation's stored title is not changed here.
     */
    private fun save() {
        if (mAnnotation != null) {
            mTitle = mTitleView.text.toString()
            mAnnotation!!.setContentValue(OtString(mContentEditText.text.toString()))
            mAnnotation!!.Save()
        }
    }

    private fun setupToolbar(inflater: LayoutInflater) {
        // A zero toolbar id means none was chosen, so the generic toolbar layout is used.
        if (mToolbarID == 0) {
            mToolbarID = R.layout.nux_toolbar_generic1
        }
        mToolbarView = inflater.inflate(mToolbarID, null)
        mToolbarBack = mToolbarView.findViewById(R.id.back)
        mTitleView = mToolbarView.findViewById(R.id.note_title)
        mOverflowIcon = mToolbarView.findViewById(R.id.overflow_icon)
        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon)
        mToolbarBack.setOnClickListener { onBackClicked() }
        mTitleView.setBackgroundResource(R.drawable.generic_clicked_background)
        mTitleView.setOnClickListener { onTitleClick() }
        // When hosted in an activity, the title is shown at 16 sp in SourceSansPro regular.
        if (inActivity()) {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            mTitleView.setFamilyAndStyle("SourceSansPro", "regular")
        }
        mToolbarOptions.setOnClickListener { onOverflowClick() }
    }

    /**
     * Sends the editor text as text/plain with a fixed subject through the system chooser. It also
     * copies the same text to the clipboard.
     */
    private fun shareNote() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Bible Verse")
        val verseText = mContentEditText.text.toString()
        shareIntent.putExtra(Intent.EXTRA_TEXT, verseText)
        TextUtils.copyToClipboard(requireActivity(), verseText)
        requireActivity().startActivity(Intent.createChooser(shareIntent, "Share Note"))
    }

    /**
     * Cancelling the previous toast first means repeated rejected input shows one current message
     * instead of queueing toasts.
     */
    private fun showAlert() {
        val text = String.format(getString(R.string.note_reached_hard_limit), 48000)
        mToast.cancel()
        mToast.setText(text)
        mToast.show()
    }

    /**
     * The created_date and modified_date columns are treated as seconds since the epoch and
     * multiplied by 1000 for Date's milliseconds. Locale.US keeps month names in English whatever
     * the device language.
     */
    fun updateDateFields() {
        if (mAnnotation != null) {
            val sdf = SimpleDateFormat("MMMM d, yyyy 'at' h:mm a", Locale.US)
            var date = mAnnotation!!.getInt64AtColumnNamed("created_date")
            mCreated.text = sdf.format(Date(date * 1000))
            date = mAnnotation!!.getInt64AtColumnNamed("modified_date")
            mUpdated.text = sdf.format(Date(date * 1000))
        }
    }

    /**
     * Fills the verse label, content, tags, icon, title and category from mAnnotation, and returns
     * at once when it is null.
     */
    fun updateFields() {
        val annotation = mAnnotation ?: return
        val verseRange = annotation.getFirstLocation()
        if (verseRange != null) {
            val location = verseRange.getVerseLocation()
            if (location != null) {
                val book = location.book
                // Only book numbers 1 to 199 get a tappable reference label. Example: book 0 skips
                // this block, and because the location is non-null the plain note text is not set
                // either, so the label keeps its previous text and listener.
                if (book > 0 && book < 200) {
                    val verseText = getString(R.string.annotations_verse_reference) + " - " + location.toDisplayString(true)
                    mVerseLabel.text = verseText
                    mVerseLabel.setOnClickListener {
                        AnalyticsDelegate.logEvent("note_editor", "tap_location")
                        navigateToAndClose(NavigateToVerseEvent(1L, verseRange))
                    }
                }
            } else {
                mVerseLabel.text = getString(R.string.note)
            }
        } else {
            mVerseLabel.text = getString(R.string.note)
        }
        // Content comes from the content column, or an empty string when that column is null.
        // setText replaces whatever is in the editor.
        val content = mAnnotation?.let { if (it.getStringAtColumnNamed("content") != null) it.getStringAtColumnNamed("content").value else null } ?: ""
        mContentEditText.setText(content)
        updateTags()
        // The icon resource is looked up with type 1 and the note's first icon name.
        mIconButton.setImageResource(ImageUtils.getResourceForAnnotation(1L, mAnnotation!!.getIconName(0).value))
        if (mAnnotation != null && mAnnotation!!.getTitle() != null) {
            mTitleView.text = mAnnotation!!.getTitle()!!.value
        }
        // The category is the note's color record. Its name column is shown, or setting_none when
        // the note has none.
        if (mAnnotation != null) {
            val category = mAnnotation!!.getColor()
            val categoryName = if (category == null) {
                getString(R.string.setting_none)
            } else {
                category.getStringAtColumnNamed("name").value
            }
            mCategoryView.text = categoryName
        }
    }

    /**
     * Applies the notes font stored under settings key 1231 to the editor. A stored Gentium face
     * is swapped for the default notes font, and the size goes through textSize, which is in sp.
     * With no stored font the layout's typeface and size stay.
     */
    private fun updateNotesFont() {
        val libSession = SettingsManager.getInstance()
        var font = libSession!!.readFont(1231, null)
        if (font != null) {
            if (font.face == "Gentium") {
                font = (otFontManager.Instance() as AndroidFontManager).GetDefaultNotesFont()
            }
            val fontManager = otFontManager.Instance() as AndroidFontManager
            val typeFace = fontManager.getTypeFace(font.face)
            mContentEditText.typeface = typeFace
            mContentEditText.textSize = font.size.toFloat()
        }
    }

    /**
     * Rebuilds one tag button per linked object, and each button opens the annotations list
     * filtered to its tag.
     */
    private fun updateTags() {
        mTagLayout.removeAllViews()
        val tagList = mAnnotation!!.getLinkedObjects()
        if (tagList.items.size > 0) {
            var `object`: Any
            val count = tagList.items.size
            for (i in 0 until count) {
                val tag = tagList.getItem(i.toLong()) as UserTagsTable
                `object` = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                val inflater: LayoutInflater = `object` as LayoutInflater
                `object` = inflater.inflate(R.layout.tag_button, mTagLayout, false)
                val tagButton = `object` as BaseButton
                tagButton.setOnClickListener { onTagButtonClick(tag, tagButton) }
                tagButton.setText(tag.getStringAtColumnNamed("name"))
                mTagLayout.addView(tagButton)
                // The layout is made visible once a tag button is added. With no tags its
                // visibility is left as it was.
                mTagLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun reset() {}

    /**
     * Length-limiting InputFilter that shows the hard-limit alert when input is cut or rejected.
     */
    inner class CustomLengthFilter(max: Int) : InputFilter {
        val max: Int
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            // keep is the room left once the replaced range is removed. Example: with max 48000, a
            // 47998-char text, nothing replaced and 5 chars typed, keep is 2, so only the first 2
            // chars are inserted and the alert shows.
            val keep = max - (dest.length - (dend - dstart))
            return if (keep <= 0) {
                // Show alert
                showAlert()
                ""
            } else if (keep >= end - start) {
                // Returning null tells the framework to accept the input unchanged.
                null
            } else {
                var hackOffset = keep
                hackOffset += start
                // If the cut would end on a high surrogate, one fewer char is kept so a surrogate
                // pair is never split. When that leaves nothing, the input is rejected without the
                // alert.
                if (Character.isHighSurrogate(source[hackOffset - 1]) && --hackOffset == start) {
                    return ""
                }
                // Show alert
                showAlert()
                source.subSequence(start, hackOffset)
            }
        }

        init {
            this.max = max
        }
    }

    /**
     * Turns verse references in the note text into ReferenceSpans and keeps them in spans. Spans
     * from the previous parse are pooled in oldSpans and reused.
     */
    inner class ParserDelegate {
        internal var mContents: Editable? = null
        internal var oldSpans: MutableList<ReferenceSpan> = Lists.newArrayList()
        internal var spans: MutableList<ReferenceSpan> = Lists.newArrayList()
        /**
         * Reuses a span from the oldSpans pool when one exists, resetting its reference to the
         * start verse. A new ReferenceSpan is allocated only when the pool is empty.
         */
        private fun getSpan(startBook: Int, startChapter: Int, startVerse: Int): ReferenceSpan {
            return if (oldSpans.size != 0) {
                val span = oldSpans.removeAt(0)
                span.setReference(startBook, startChapter, startVerse)
                span
            } else {
                ReferenceSpan(startBook, startChapter, startVerse)
            }
        }

        /**
         * Callback from VerseNoteParser for each reference found. It trims the reference's end,
         * records the text and offsets on a span and attaches the span to the contents.
         */
        fun DidFindVerseReference(startBook: Int, startChapter: Int, startVerse: Int, endBook: Int, endChapter: Int, endVerse: Int, startOffsetInString: Int, endOffsetInString: Int) {
            val currentSpan = getSpan(startBook, startChapter, startVerse)
            if (mContents != null) {
                var endOffset = endOffsetInString
                // Steps the end back while the char at endOffset - 2 is a space or period.
                // Example: in "Jn 3:16. x" with endOffsetInString 9, index 7 is '.', so endOffset
                // becomes 8; index 6 is '6', so the loop stops and the span covers [0, 7), "Jn
                // 3:16".
                while (mContents != null && mContents!![endOffset - 2] == ' ' || mContents != null && mContents!![endOffset - 2] == '.') {
                    --endOffset
                }
                // A span is recorded only when something remains after trimming. It covers
                // startOffsetInString up to endOffset - 1, exclusive.
                if (endOffset > startOffsetInString) {
                    val sChars = CharArray(endOffset - startOffsetInString - 1)
                    mContents!!.getChars(startOffsetInString, endOffset - 1, sChars, 0)
                    currentSpan.setString(String(sChars))
                    currentSpan.setLocationInString(startOffsetInString, endOffset - 1)
                    spans.add(currentSpan)
                    if (mContents is Spannable) {
                        (mContents as Spannable).setSpan(currentSpan, startOffsetInString, endOffset - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }

        fun getSpans(): List<ReferenceSpan> {
            return spans
        }

        /**
         * Old spans are removed before the new contents are stored. VerseNoteParser then reports
         * each reference through DidFindVerseReference.
         */
        fun parse(contents: Editable) {
            removeSpans(contents)
            mContents = contents
            VerseNoteParser.parseVerses(contents.toString(), VerseParserDelegate { DidFindVerseReference(it.startBook, it.startChapter, it.startVerse, it.endBook, it.endChapter, it.endVerse, it.startOffsetInString, it.endOffsetInString) })
        }

        /**
         * Current spans move into the oldSpans pool, are detached from the text and the active
         * list is emptied. handleTouch therefore finds nothing until the next parse.
         */
        fun removeSpans(contents: Editable) {
            oldSpans.addAll(spans)
            for (span in spans) {
                contents.removeSpan(span)
            }
            spans.clear()
        }
    }

    /**
     * Clickable verse reference. It holds a NavigateToVerseEvent whose location setReference
     * replaces when the span is reused. The offsets stay -1 until setLocationInString runs.
     */
    inner class ReferenceSpan(book: Int, chapter: Int, verse: Int) : ClickableSpan() {
        private val mEvent: NavigateToVerseEvent = NavigateToVerseEvent(book, chapter, verse, 1L)
        private var endOffsetInString = -1
        private var spanString: String? = null
        private var startOffsetInString = -1
        /**
         * Screen-space rect of the reference. The text view's on-screen position is added to the
         * layout's horizontal offsets for the start and end and to the bounds of the line holding
         * the start, adjusted by padding and scroll. onClick uses it to anchor the popup.
         */
        fun getScreenRect(widget: View): Rect {
            val textView = widget as TextView
            val layout = textView.layout
            val line = layout.getLineForOffset(startOffsetInString)
            val lineBound = Rect()
            layout.getLineBounds(line, lineBound)
            val location = IntArray(2) { 0 }
            textView.getLocationOnScreen(location)
            val left = location[0] + layout.getPrimaryHorizontal(startOffsetInString).toInt() + textView.compoundPaddingLeft - textView.scrollX
            val right = location[0] + layout.getPrimaryHorizontal(endOffsetInString).toInt() + textView.compoundPaddingLeft - textView.scrollX
            val top = lineBound.top + location[1] - textView.scrollY + textView.compoundPaddingTop
            val bottom = lineBound.bottom + location[1] - textView.scrollY + textView.compoundPaddingTop
            return Rect(left, top, right, bottom)
        }

        /**
         * View-local rect, built like getScreenRect but without the on-screen origin, so it can be
         * compared with MotionEvent coordinates in handleTouch.
         */
        fun getViewRect(widget: View?): Rect {
            val textView = widget as TextView
            val layout = textView.layout
            val line = layout.getLineForOffset(startOffsetInString)
            val lineBound = Rect()
            layout.getLineBounds(line, lineBound)
            val left = layout.getPrimaryHorizontal(startOffsetInString).toInt() + textView.compoundPaddingLeft - textView.scrollX
            val right = layout.getPrimaryHorizontal(endOffsetInString).toInt() + textView.compoundPaddingLeft - textView.scrollX
            val top = lineBound.top - textView.scrollY + textView.compoundPaddingTop - textView.scrollY
            val bottom = lineBound.bottom - textView.scrollY + textView.compoundPaddingTop
            return Rect(left, top, right, bottom)
        }

        /**
         * Hides the keyboard and ends editing, resolves the span's product the same way popupVerse
         * does, and opens the verse popup at the span's screen rect.
         */
        override fun onClick(widget: View) {
            val rect = getScreenRect(widget)
            UIUtils.hideSoftKeyboard(mContentEditText)
            mContentEditText.clearFocus()
            // The editor is disabled here and re-enabled 10 ms later on the UI thread.
            mContentEditText.isEnabled = false
            val handler = android.os.Handler()
            handler.postDelayed({ activity!!.runOnUiThread { mContentEditText.isEnabled = true } }, 10)
            val coreLocation = mEvent.coreLocation
            val prodID = coreLocation.productId
            var product: LibraryProduct? = if (prodID != 0L) otLibrary.getInstance().getDocument(prodID) else null
            if (product == null) {
                product = otLibrary.getInstance().getDefaultDocument()
            }
            coreLocation.SetProductId(product!!.GetObjectId())
            popupVerse(coreLocation, rect)
        }

        fun setLocationInString(start: Int, end: Int) {
            startOffsetInString = start
            endOffsetInString = end
        }

        fun setReference(book: Int, chapter: Int, verse: Int) {
            mEvent.setLocation(otVerseLocation(book, chapter, verse))
        }

        fun setString(spanString: String) {
            this.spanString = spanString
        }
    }

    /**
     * Waits 250 ms in doInBackground, then onPostExecute re-parses the editor text into spans.
     * onResume starts it. An InterruptedException just ends the wait early.
     */
    inner class SpanInsertTask : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg nothing: Void?): Void? {
            try {
                Thread.sleep(250)
            } catch (e: InterruptedException) {
            }
            return null
        }

        override fun onPostExecute(nothing: Void?) {
            sParserDelegate.parse(mContentEditText.text)
        }
    }

    /**
     * Waits 250 ms, then onPostExecute strips all reference spans from the editor text.
     * onContentFocusChanged starts it when focus is gained and cancels it on any later focus
     * change.
     */
    inner class SpanRemovalTask : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg nothing: Void?): Void? {
            try {
                Thread.sleep(250)
            } catch (e: InterruptedException) {
            }
            return null
        }

        override fun onPostExecute(nothing: Void?) {
            sParserDelegate.removeSpans(mContentEditText.text)
        }
    }
}
