/*
 * Shows a grid of icon choices for one note and writes the chosen icon name into that note.
 * onCreate must run before onCreateView, because createList loads the note by mNoteId to mark its
 * current icon as selected. Tapping an entry saves the name, posts a sticky
 * AnnotationModifiedEvent and pops the fragment from its container. Back pops without saving. Both
 * paths log an analytics event.
 */
package quabevio.melvovio.activities.annotations

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.events.AnnotationModifiedEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.util.EnglishResourceGetter
import quabevio.melvovio.views.util.otFragmentViewWrapper
import org.greenrobot.eventbus.EventBus
import unnamed.AnnotationManager
import unnamed.OtString
import java.util.Locale

class NoteIconChooserFragment : OTFragment(), NoteIconAdapter.Callback {

    private var mTitleView: BaseTextView? = null
    private var mNoteId: Long = 0
    /**
     * The empty first suffix gives the color-less variant. Thirteen icons times seven colors give
     * up to 91 entries.
     */
    private val colors = arrayOf("", "_blue", "_gold", "_green", "_pink", "_red", "_silver")
    private val icons = arrayOf(
            "_Default", "_Checkmark", "_Conversation", "_Favorite", "_Idea", "_Info", "_Notepad",
            "_Pointer", "_Pulpit", "_pushpin", "_Question", "_Speech", "_Star"
    )
    /**
     * The list is icon-major with seven colors each, so every grid row holds one icon in all its
     * colors.
     */
    private val columns = 7
    /**
     * Maps each localized icon label to its English text and is filled in onCreate.
     */
    private val mapIconTypes = HashMap<String, String>()

    /**
     * Colors form the inner loop. For "_Star" and "_gold", the resource name is
     * annotation_star_gold_note_icon and the stored name is
     * Annotation_Inline_Star_gold_Note_Icon.png. An entry is selected only when its stored name
     * equals the note's icon value exactly, including case.
     */
    private fun createList(): List<NoteIconAdapter.Icon> {
        val noteAnnotation = AnnotationManager.getInstance().loadAnnotation(mNoteId)
        // If the note or its icon column is missing, this becomes "". No generated file name is
        // empty, so nothing is marked selected.
        val iconNoteNameSelected: String = noteAnnotation?.getStringAtColumnNamed("icon")?.value ?: ""
        val list = ArrayList<NoteIconAdapter.Icon>(colors.size * icons.size)
        for (name in icons) {
            for (color in colors) {
                val iconResName = String.format(ICON_DRAWABLE_TEMPLATE, name.lowercase(Locale.getDefault()), color)
                // Entries are added only while the fragment has a context. Without one, the
                // returned list is empty.
                getContext()?.resources?.getIdentifier(iconResName, "drawable", context?.packageName)?.let {
                    val iconNameSelected = String.format(ICON_FILENAME_TEMPLATE, name, color)
                    val isIconSelected = iconNoteNameSelected == iconNameSelected
                    list.add(NoteIconAdapter.Icon(it, iconNameSelected, isIconSelected))
                }
            }
        }
        return list
    }

    /**
     * Falls back to the generic toolbar layout when no layout id is set. It then sends back taps
     * to onBackPressed, sets the title and hides the menu icon.
     */
    private fun handleToolbar(inflater: LayoutInflater) {
        if (mToolbarID == 0)
            mToolbarID = R.layout.nux_toolbar_generic1
        mToolbarView = inflater.inflate(mToolbarID, null)

        mToolbarBack = mToolbarView.findViewById(R.id.back)
        mToolbarBack.setOnClickListener { onBackPressed() }

        mTitleView = mToolbarView.findViewById(R.id.note_title) as BaseTextView
        mTitleView!!.text = getString(R.string.note_icon)
        // Only inside an activity does the title get a 16sp size and the SourceSansPro regular
        // face.
        if (inActivity()) {
            mTitleView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            mTitleView!!.setFamilyAndStyle("SourceSansPro", "regular")
        }
        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon)
        mToolbarOptions.visibility = View.GONE
    }

    override fun reset() {

    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    /**
     * The note is updated and the event is posted before the fragment is popped. The analytics log
     * comes last.
     */
    override fun itemClicked(icon: NoteIconAdapter.Icon) {
        save(icon.iconString)
        container.pop()
        AnalyticsDelegate.logEvent("note_icon_picker", "change_icon")
    }

    override fun onBackPressed() {
        container.pop()
        AnalyticsDelegate.logEvent("note_icon_picker", "dismiss")
    }

    /**
     * Does nothing if the note cannot be loaded. Otherwise it saves the name in the "icon" column
     * and posts a sticky event with the note id, so subscribers that register later still receive
     * it.
     */
    private fun save(iconString: String) {
        val note = AnnotationManager.getInstance().loadAnnotation(mNoteId)
        if (note != null) {
            val iconNameFixed = if (iconString.contains("Pushpin")) iconString.replace("Pushpin", "pushpin") else iconString
            note.putStringAtColumnNamed("icon", OtString(iconNameFixed))
            note.Save()
            EventBus.getDefault().postSticky(AnnotationModifiedEvent(mNoteId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        // A missing arguments bundle throws here. A missing "NoteId" key yields 0.
        mNoteId = args!!.getLong("NoteId")

        // Each key is the localized label and each value is the English text for the same string
        // id, so in English the key and value are equal.
        mapIconTypes[getString(R.string.setting_default)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.setting_default)
        mapIconTypes[getString(R.string.checkmark)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.checkmark)
        mapIconTypes[getString(R.string.conversation)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.conversation)
        mapIconTypes[getString(R.string.favorite)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.favorite)
        mapIconTypes[getString(R.string.idea)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.idea)
        mapIconTypes[getString(R.string.info)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.info)
        mapIconTypes[getString(R.string.notepad)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.notepad)
        mapIconTypes[getString(R.string.pointer)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.pointer)
        mapIconTypes[getString(R.string.pulpit)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.pulpit)
        mapIconTypes[getString(R.string.pushpin)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.pushpin)
        mapIconTypes[getString(R.string.question)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.question)
        mapIconTypes[getString(R.string.speech)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.speech)
        mapIconTypes[getString(R.string.star)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.star)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The toolbar is set up before the list is built. The returned view is the wrapper around
        // mRootView, not mRootView itself.
        mRootView = inflater.inflate(R.layout.fragment_note_icon_chooser, container, false)

        val recyclerView = mRootView.findViewById<RecyclerView>(R.id.recycler_view)
        handleToolbar(inflater)

        // The list is built once. Its selection flags reflect the note's icon when the view is
        // created.
        val adapter = NoteIconAdapter(createList(), this)
        recyclerView.layoutManager = GridLayoutManager(context, columns)
        recyclerView.adapter = adapter

        val wrapper = otFragmentViewWrapper(activity, this)
        wrapper.addView(mRootView)
        return wrapper
    }
}
