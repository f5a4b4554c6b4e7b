/*
 * Drives the annotation features through their repos, view models and screens, then reads each
 * result back the way a screen would. Notes, highlights, highlighters and saved passages are
 * created, changed and deleted. Each check loads a fresh overview view model or reads the repo.
 * The overview and waitFor helpers poll for up to 15 seconds because loads and saves finish off
 * the test thread. The screen tests have a bare host activity record a start, build the started
 * activity from that intent, and idle the main looper before inspecting views.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import android.os.Looper
import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import quabevio.melvovio.R
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.annotations.NoteIconChooserFragment
import quabevio.melvovio.fragments.AnnotationEditFragment
import quabevio.melvovio.fragments.ColorChooserDialogFragment
import quabevio.melvovio.fragments.NoteEditFragment
import quabevio.melvovio.fragments.annotations.AnnotationMoveFragment
import quabevio.melvovio.fragments.annotations.AnnotationsFragment
import quabevio.melvovio.fragments.annotations.CategoryEditFragment
import quabevio.melvovio.fragments.annotations.HighlightChooserFragment
import quabevio.melvovio.fragments.annotations.HighlighterEditFragment
import quabevio.melvovio.fragments.annotations.NoteTitleFragment
import quabevio.melvovio.fragments.annotations.repo.CategoryRepo
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils
import androidx.compose.ui.graphics.Color
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otBook.location.otVerseLocation
import core.otBook.util.otLocationRange
import core.otRelatedContent.items.RCAnnotation
import core.otRelatedContent.results.RCUserNotesSection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationCreationEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.annotations.repo.AttributedStringConverter
import quabevio.melvovio.fragments.annotations.repo.HighlighterRepo
import unnamed.AnnotationManager
import unnamed.CancelToken
import unnamed.LibraryProduct
import unnamed.ObjectArray
import unnamed.OtString

/**
 * Notes, highlights and saved passages made, edited and deleted through the repos and view models
 * the annotation screens use, each change seen in the overview as its screen reads it.
 */
@RunWith(AndroidJUnit4::class)
class AnnotationJobsTest {

    /**
     * Polls the condition every 20 ms and throws an AssertionError naming what once 15 seconds
     * have passed. A condition that already holds returns at once without sleeping, and this loop
     * only sleeps, so any looper idling must happen inside the condition.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: $what")
            Thread.sleep(20)
        }
    }

    /** The items the overview screen lists after it has (re)loaded with these filters. */
    private fun overview(
        type: AnnotationTypeEnum,
        highlighterId: Long? = null,
        search: String = ""
    ): List<AnnotationItem> {
        // Each call builds a new view model, so the result reflects what is stored now; null and
        // -1L are passed as they stand, and coreEnumInt selects the annotation type shown.
        val model = AnnotationsOverviewViewModel(null, highlighterId, type.coreEnumInt, -1L)
        // The search text goes in before the wait, so the items returned come from the load
        // filtered by it, including the empty default.
        model.annotationOverviewModel.value.updateSearchText(search)
        // Blocks until loading clears; a load that never finishes fails the test with "timed out:
        // overview".
        waitFor("overview") { !model.annotationOverviewModel.value.loading }
        // Each listed entry loads its item on demand; entries whose item stays null are dropped by
        // mapNotNull instead of failing the test.
        return model.annotationOverviewModel.value.annotations.mapNotNull {
            it.loadAnnotationItem()
            it.annotationItem.value
        }
    }

    /**
     * Membership is checked by object id, since each overview call builds new item objects.
     */
    private fun List<AnnotationItem>.ids() = map { it.otAnnotation.GetObjectId() }

    /**
     * Wraps one range, from verse from to verse to inside a single book and chapter, in the
     * ObjectArray that the study pane section takes.
     */
    private fun verses(book: Int, chapter: Int, from: Int, to: Int) = ObjectArray(
        otLocationRange::class.java,
        arrayOf<Any>(otLocationRange(otVerseLocation(book, chapter, from), otVerseLocation(book, chapter, to))), 1, false
    )

    @Test
    fun noteIsWrittenInTheEditorListedAndDeleted() {
        // JUST_TEXT creation makes the note as the editor opens, so its id can be read, and it is
        // already listed before anything is typed.
        val editor = NoteEditorViewModel(
            -1L, -1L, -1L, AnnotationCreationEnum.JUST_TEXT.ordinal, -1L, ContainingWindowEnum.ACTIVITY
        )
        val id = editor.noteEditorStateModel.value.annotation!!.otAnnotation.GetObjectId()
        assertTrue(id in overview(AnnotationTypeEnum.NOTES).ids())

        // The title goes straight onto the annotation; the overview check below expects it without
        // any wait of its own.
        editor.noteEditorStateModel.value.updateAnnotationLabel("Faith and works")
        // The page has loaded (QuillWebViewFactory reports it once setStartText has answered);
        // the web view answers each call the editor makes on the page.
        val page = editor.quillEditorStateModel.value.quillJavascriptInterface
        // Each script the editor evaluates is answered with "null" at once, so calls that await a
        // reply from the page complete.
        page.setEvaluateJavascriptMethodReference { _, callback -> callback?.onReceiveValue("null") }
        page.quillFinishedLoading()
        // Idling runs the work that quillFinishedLoading posts to the main thread;
        // quillInitialized is only true after that has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.quillEditorStateModel.value.quillInitialized)
        // The deltas are a JSON array of line objects, and the bold run on "deeds" is the only
        // formatted piece, which the property count below relies on.
        page.deltasChanged("""[{"ops":[{"insert":"Shown by "},{"insert":"deeds","attributes":{"bold":true}}]}]""", 1)
        // Saving finishes off the test thread, so the repo is polled; the stored plain text ends
        // with the line break the editor adds after the last line.
        waitFor("saved content") {
            AnnotationsRepo.getOtAnnotationForOtAnnotationId(id)?.contentText?.GetString() == "Shown by deeds\n"
        }

        val listed = overview(AnnotationTypeEnum.NOTES).first { it.otAnnotation.GetObjectId() == id }
        assertEquals("Faith and works", listed.otAnnotation.title.value)
        assertEquals("Shown by deeds\n", listed.shortDescription)
        // Exactly one stored property is expected, the bold span over "deeds"; the plain "Shown by
        // " adds none.
        assertEquals(1, listed.otAnnotation.contentText.GetProperties().toList().size)

        // Deleting through the editor's state model must also drop the note from a freshly loaded
        // overview.
        editor.noteEditorStateModel.value.deleteAnnotation()
        assertFalse(id in overview(AnnotationTypeEnum.NOTES).ids())
    }

    @Test
    fun reopenedNoteReplaysItsStoredFormatsOnThePage() {
        // The note and its formatted content are stored directly through the repo before any
        // editor exists, as a previously saved note would be.
        val note = AnnotationsRepo.createAnnotationItem(-1L, -1L).otAnnotation
        AnnotationsRepo.saveAnnotationEnhancedAttributedContent(note, AttributedStringConverter.convertQuillDeltasToOtAttributedString(
            """[{"ops":[{"insert":"Title"}],"attributes":{"header":1}},
                {"ops":[{"insert":"Shown by "},{"insert":"deeds","attributes":{"bold":true}}]},
                {"ops":[{"insert":"item"}],"attributes":{"list":"bullet"}}]"""
        ))
        // NO_CREATION opens the existing note by its id instead of making a new one.
        val editor = NoteEditorViewModel(
            note.GetObjectId(), -1L, -1L, AnnotationCreationEnum.NO_CREATION.ordinal, -1L, ContainingWindowEnum.ACTIVITY
        )
        val calls = mutableListOf<String>()
        val page = editor.quillEditorStateModel.value.quillJavascriptInterface
        // Records every evaluated script in order, so the replay calls and the final height call
        // can be checked.
        page.setEvaluateJavascriptMethodReference { js, callback -> calls += js; callback?.onReceiveValue("null") }
        page.quillFinishedLoading()
        // Tracing the start text: "Title\n" fills offsets 0 to 5, so the header starts at 0 with
        // length 6. "Shown by " takes 6 to 14, so "deeds" starts at 15 with length 5. That line
        // ends at 20, and "item\n" starts at 21 with length 5.
        shadowOf(Looper.getMainLooper()).idle()

        // offsets into the start text "Title\nShown by deeds\nitem\n", each line end counted
        assertTrue(calls.toString(), calls.containsAll(listOf(
            "addHeaderToStart(0, 6, 1);",
            "addInlineAttributesToStart(15, 5, true, false, false, false, false, false);",
            "addListAttributesToStart(21, 5, false, true, false, false, 0);"
        )))
        // The container height call must follow every replayed format; any call recorded after it
        // fails this check.
        assertEquals("setContainerHeight();", calls.last())
        assertTrue(editor.quillEditorStateModel.value.quillInitialized)
    }

    @Test
    fun highlightIsMadeRecolouredAndDeleted() {
        // Destructuring takes the first two stored highlighters, so the store must hold at least
        // two or this line throws.
        val (yellow, pink) = HighlighterRepo.getAllHighlighters()
        // Makes a highlight on a two-verse range with the first highlighter; the string is stored
        // as its label, and LibraryProduct(0L, null) is passed as the product.
        val highlight = AnnotationsRepo.createHighlightForVerseHyperlink(
            otVerseLocation(43, 3, 16), otVerseLocation(43, 3, 17), "John 3:16-17", yellow, LibraryProduct(0L, null)
        )
        val id = highlight.GetObjectId()
        // An overview filtered by a highlighter id lists only highlights made with that
        // highlighter. That is why switching highlighters moves the id from one filtered list to
        // the other.
        assertTrue(id in overview(AnnotationTypeEnum.HIGHLIGHTS, highlighterId = yellow.GetObjectId()).ids())

        HighlighterRepo.setNewHighlighterForAnnotation(highlight, pink)
        assertFalse(id in overview(AnnotationTypeEnum.HIGHLIGHTS, highlighterId = yellow.GetObjectId()).ids())
        assertTrue(id in overview(AnnotationTypeEnum.HIGHLIGHTS, highlighterId = pink.GetObjectId()).ids())

        // Deletion goes through the edit view model opened on the highlight's id, and the
        // unfiltered highlight overview must then omit it.
        AnnotationEditViewModel(id).editHighlightStateModel.value.deleteAnnotation()
        assertFalse(id in overview(AnnotationTypeEnum.HIGHLIGHTS).ids())
    }

    /** The highlighter list of a highlight's editor marks the highlighter the user picks. */
    @Test
    fun pickedHighlighterIsShownSelected() {
        val (yellow, pink) = HighlighterRepo.getAllHighlighters()
        val highlight = AnnotationsRepo.createHighlightForVerseHyperlink(
            otVerseLocation(43, 1, 16), otVerseLocation(43, 1, 16), "John 1:16", yellow, LibraryProduct(0L, null)
        )
        val editor = AnnotationEditHighlighterViewModel(highlight.GetObjectId())
        // Selecting a highlighter in the editor must update currentHighlighterId at once, with no
        // reload.
        editor.annotationEditHighlighterStateModel.value.onHighlighterSelected(pink)
        assertEquals(pink.GetObjectId(), editor.annotationEditHighlighterStateModel.value.currentHighlighterId)
    }

    @Test
    fun highlighterIsMadeAndEditedInItsEditor() {
        // -1L asks for a new highlighter; the name and colour stay in the state model until onSave
        // writes them.
        val maker = HighlighterCreationOrEditViewModel(-1L).highlighterStateModel.value
        maker.updateHighlighterName("Promises")
        maker.changeColor(Color(0xFF3366CC))
        maker.onSave()
        // single fails if no highlighter, or more than one, is named "Promises", so a save that
        // duplicated the row also fails here.
        val made = HighlighterRepo.getAllHighlighters().single { it.getStringAtColumnNamed("name")?.value == "Promises" }
        // 0xFF3366CC is alpha FF followed by red 0x33, green 0x66 and blue 0xCC, which the stored
        // colour must give back.
        assertEquals(listOf(0x33, 0x66, 0xCC), made.color.let { listOf(it.red, it.green, it.blue) })

        // Opening with the new id must load the stored name into the state model.
        val editor = HighlighterCreationOrEditViewModel(made.GetObjectId())
        assertEquals("Promises", editor.highlighterStateModel.value.highlighterName)
        editor.highlighterStateModel.value.changeIntensity(80L)
        editor.highlighterStateModel.value.onSave()
        // filter then single checks that saving an edit updates the row in place instead of adding
        // a second one with the same name. The colour must also survive an edit that only changed
        // the intensity.
        val edited = HighlighterRepo.getAllHighlighters().filter { it.getStringAtColumnNamed("name")?.value == "Promises" }
        assertEquals(80L, edited.single().getInt64AtColumnNamed("intensity"))
        assertEquals(listOf(0x33, 0x66, 0xCC), edited.single().color.let { listOf(it.red, it.green, it.blue) })
    }

    @Test
    fun savedPassageIsMadeRenamedAndDeleted() {
        val verse = otVerseLocation(19, 23, 1)
        // createSavedPassage returns a nullable result, and !! fails the test at once if no
        // passage was made; the two strings become the title and short description the overview
        // shows.
        val passage = AnnotationsRepo.createSavedPassage(
            verse, verse, OtString("Psalm 23:1"), false, OtString("The Lord is my shepherd"), LibraryProduct(0L, null)
        )!!
        val id = passage.GetObjectId()
        val listed = overview(AnnotationTypeEnum.BOOKMARKS).first { it.otAnnotation.GetObjectId() == id }
        assertEquals("Psalm 23:1", listed.otAnnotation.title.value)
        assertEquals("The Lord is my shepherd", listed.shortDescription)

        val editor = AnnotationEditViewModel(id)
        // A rename through the edit view model must be visible in the very next overview load,
        // with no separate wait.
        editor.editHighlightStateModel.value.updateAnnotationLabel("Shepherd")
        assertEquals("Shepherd", overview(AnnotationTypeEnum.BOOKMARKS).first { it.otAnnotation.GetObjectId() == id }.otAnnotation.title.value)

        editor.editHighlightStateModel.value.deleteAnnotation()
        assertFalse(id in overview(AnnotationTypeEnum.BOOKMARKS).ids())
    }

    @Test
    fun studyPaneShowsTheNotesOfTheVerseOnly() {
        // a note made on a verse (the note editor's verse creation)
        val note = AnnotationManager.getInstance().addVerseHighlight(otVerseLocation(45, 8, 28), otVerseLocation(45, 8, 28))
        val id = note.GetObjectId()

        // Builds the study pane's user-notes section for the given ranges and loads its data. Only
        // annotation rows are kept, by filterIsInstance, and their ids are returned.
        fun shownFor(ranges: ObjectArray) = RCUserNotesSection(AnnotationManager.getInstance(), ranges)
            .LoadData(10, CancelToken()).toList().filterIsInstance<RCAnnotation>().map { it.GetAnnotationId() }

        // A range around the verse lists the note. A range elsewhere in the same chapter does not,
        // and neither do the same chapter and verse numbers under another book number, so verse
        // and book must both match.
        assertTrue(id in shownFor(verses(45, 8, 26, 30)))
        assertFalse(id in shownFor(verses(45, 8, 1, 5)))
        assertFalse(id in shownFor(verses(46, 8, 28, 28)))
    }

    @Test
    fun searchListsNotesMatchingTitleOrTextAndBlankListsAll() {
        // Makes three notes: one matched by its title, one matched only by body text in a
        // different case, and one that must not match.
        val byTitle = AnnotationsRepo.createAnnotationItem(-1L, -1L).otAnnotation
        AnnotationsRepo.updateAnnotationTitle(byTitle, "Mustard seed")
        val byText = AnnotationsRepo.createAnnotationItem(-1L, -1L).otAnnotation
        AnnotationsRepo.saveAnnotationRegularContent(byText, "faith as a grain of MUSTARD")
        val other = AnnotationsRepo.createAnnotationItem(-1L, -1L).otAnnotation
        AnnotationsRepo.updateAnnotationTitle(other, "Vineyard")

        // "mustard" must find both "Mustard seed" as a title and "MUSTARD" in a body, so matching
        // ignores case and looks at both title and content.
        val found = overview(AnnotationTypeEnum.NOTES, search = "mustard").ids()
        assertTrue(byTitle.GetObjectId() in found)
        assertTrue(byText.GetObjectId() in found)
        assertFalse(other.GetObjectId() in found)
        // A search made only of spaces acts as no search; containsAll, rather than equality,
        // leaves room for other notes in the store.
        assertTrue(overview(AnnotationTypeEnum.NOTES, search = "  ").ids()
            .containsAll(listOf(byTitle, byText, other).map { it.GetObjectId() }))
    }

    /**
     * The editors of a note, highlight, highlighter and category open as their callers push them
     * (fragment host on a phone, the title in a dialog): each shows its layout and the item's data.
     * (HighlightPopupFragment reads the selection of an open reader window; the tree ships no book.)
     */
    @Test
    fun annotationEditorsOpenOnAnExistingItem() {
        // The bare activity serves only to start the screens, and the screen dimensions are taken
        // from it before any screen is built.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UIUtils.initScreenDimensions(host)
        // Failures are collected instead of thrown, so every editor is tried and the final
        // assertion reports them all together.
        val failures = mutableListOf<String>()
        val inHost = R.id.activity_fragment_container
        // Launches the screen with args into the container and builds the activity the host
        // started from its recorded intent. It then checks that the activity is still running,
        // that the container holds the screen with an attached view, and that the shown check
        // passes. It returns the activity, or null if anything threw.
        fun opens(screen: Class<*>, args: Bundle, container: Int = inHost, shown: (android.view.View) -> String? = { null }): FragmentActivity? {
            try {
                // The target key tells the launched activity which container gets the fragment,
                // and the same container value picks the fragment host or the dialog host below.
                args.putInt(FragmentTargetContainers.TargetKey, container)
                if (container == inHost) OTFragmentActivity.launch(host, screen, args) else DialogActivity.launch(host, screen, args)
                // launch only records the start on the host, so the intent is taken from the
                // shadow and its activity is built here from the class name.
                val intent = shadowOf(host).nextStartedActivity
                val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out FragmentActivity>, intent).setup().get()
                // Idling lets the started activity commit its fragment before the container is
                // looked up.
                shadowOf(Looper.getMainLooper()).idle()
                val fragment = activity.supportFragmentManager.findFragmentById(container)
                if (activity.isFinishing) failures += "${screen.simpleName}: finished"
                else if (!screen.isInstance(fragment) || fragment!!.view?.parent == null) failures += "${screen.simpleName}: shows $fragment"
                else shown(fragment.requireView())?.let { failures += "${screen.simpleName}: $it" }
                return activity
            } catch (t: Throwable) {
                // Walks to the deepest cause and stops at a cause that refers to itself, so the
                // loop ends. It records that cause with its first four stack frames.
                var c = t; while (c.cause != null && c.cause !== c) c = c.cause!!
                failures += "${screen.simpleName}: $c @ ${c.stackTrace.take(4).joinToString()}"
                return null
            }
        }
        // Returns a check for opens: null when the TextView with that id shows exactly expected.
        // Otherwise it returns a message with the view's resource name and the text it shows,
        // which is null if the view is absent.
        fun text(id: Int, expected: String) = { v: android.view.View ->
            v.findViewById<TextView>(id)?.text?.toString().let { if (it == expected) null else "${v.resources.getResourceEntryName(id)} shows $it" }
        }

        // One titled note, one single-verse highlight and one category are the existing items the
        // editors open on.
        val note = AnnotationsRepo.createAnnotationItem(-1L, -1L).otAnnotation
        AnnotationsRepo.updateAnnotationTitle(note, "Faith and works")
        val yellow = HighlighterRepo.getAllHighlighters().first()
        val highlight = AnnotationsRepo.createHighlightForVerseHyperlink(
            otVerseLocation(43, 3, 16), otVerseLocation(43, 3, 16), "John 3:16", yellow, LibraryProduct(0L, null))
        val category = CategoryRepo.createCategory("Gospels", 0L)

        // The note editor opens in the fragment host; the bundle keys and values are those the
        // screen reads, passed as they stand.
        opens(NoteEditFragment::class.java, Bundle().apply {
            putInt("WindowID", 1); putLong("AnnotationId", note.GetObjectId()); putString("AnnotationType", "Note"); putLong("UID", 1L); putBoolean("rc", true) })
        opens(AnnotationEditFragment::class.java, Bundle().apply {
            putInt("WindowID", 1); putLong("AnnotationId", highlight.GetObjectId()); putString("AnnotationType", "Highlight") })
        // The title editor opens in the dialog container and must show the note's title in
        // edit_title.
        opens(NoteTitleFragment::class.java, Bundle().apply { putLong("AnnotationID", note.GetObjectId()) },
            R.id.dialog_fragment_container, text(R.id.edit_title, "Faith and works"))
        opens(AnnotationMoveFragment::class.java, Bundle().apply { putLong("AnnotationInTransit", note.GetObjectId()); putInt("WindowID", 1) })
        opens(CategoryEditFragment::class.java, Bundle().apply {
            putLong("CategoryId", category.GetObjectId()); putLong("ParentCategoryId", 0L); putInt("WindowID", 1) }, inHost, text(R.id.titleBox, "Gospels"))
        opens(HighlightChooserFragment::class.java, Bundle().apply { putLongArray("HighlightIds", longArrayOf(highlight.GetObjectId())) })
        // The highlighter editor's activity is kept for the colour chooser check; the expected
        // name falls back to an empty string when the highlighter has none.
        val editor = opens(HighlighterEditFragment::class.java, Bundle().apply { putLong("highlighterID", yellow.GetObjectId()); putInt("WindowID", 1) },
            inHost, text(R.id.highlighter_name, yellow.getStringAtColumnNamed("name")?.value ?: ""))
        // The note editor's icon button pushes the icon chooser; it reads English labels through the main activity.
        val launcher = Robolectric.buildActivity(quabevio.melvovio.activities.QuabeVioActivity::class.java).setup().get()
        var start: android.content.Intent? = null
        // Polls for the launcher's next started activity for up to 60 seconds, advancing the main
        // looper 100 ms per round.
        val deadline = System.currentTimeMillis() + 60_000
        while (start == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); start = shadowOf(launcher).nextStartedActivity; Thread.sleep(20)
        }
        // Builds the main activity from the intent the launcher started, then idles so its
        // start-up work has run before the icon chooser opens.
        Robolectric.buildActivity(quabevio.melvovio.activities.QuabeVioMainActivity::class.java, start).setup()
        shadowOf(Looper.getMainLooper()).idle()
        opens(NoteIconChooserFragment::class.java, Bundle().apply { putLong("NoteId", note.GetObjectId()); putBoolean("popTree", true); putInt("WindowID", 1) })
        // The swatch of the highlighter editor shows the colour chooser.
        try {
            // If the highlighter editor failed to open, editor is null, the click is skipped and
            // the dialog check below records the failure.
            editor?.findViewById<android.view.View>(R.id.highlighter_swatch)?.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The dialog may hang off the activity's fragment manager or a fragment's child
            // manager, so both levels are searched.
            val dialog = editor?.supportFragmentManager?.fragments?.flatMap { listOf(it) + it.childFragmentManager.fragments }
                ?.firstOrNull { it is ColorChooserDialogFragment } as DialogFragment?
            if (dialog?.dialog?.isShowing != true) failures += "ColorChooserDialogFragment: not shown ($dialog)"
        } catch (t: Throwable) { failures += "ColorChooserDialogFragment: $t" }
        // Comparing the joined failures with an empty string puts every failure, one per line, in
        // the assertion message.
        assertEquals("", failures.joinToString("\n"))
    }

    /** The note editor screen (NoteEditFragment) stores the edited body when it pauses. */
    @Test
    fun noteEditorStoresTheEditedBodyWhenPaused() {
        val note = AnnotationsRepo.createAnnotationItem(-1L, -1L).otAnnotation
        // The body is stored as plain content, so the editor must show exactly "By grace".
        AnnotationsRepo.saveAnnotationRegularContent(note, "By grace")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UIUtils.initScreenDimensions(host)
        OTFragmentActivity.launch(host, NoteEditFragment::class.java, Bundle().apply {
            putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container); putInt("WindowID", 1)
            putLong("AnnotationId", note.GetObjectId()); putString("AnnotationType", "Note"); putLong("UID", 1L); putBoolean("rc", true) })
        val intent = shadowOf(host).nextStartedActivity
        // The controller is kept, not just its activity, so the test can drive the pause itself.
        val editor = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup()
        val body = editor.get().findViewById<android.widget.EditText>(R.id.note_view)
        // Each poll idles the main looper, so the screen's load can post the body into the view.
        waitFor("the body shown") { shadowOf(Looper.getMainLooper()).idle(); body.text.toString() == "By grace" }

        body.setText("By grace through faith")
        // The stored content column is read right after pausing with no wait, so the pause must
        // write the body before it returns.
        editor.pause()
        assertEquals("By grace through faith",
            AnnotationsRepo.getOtAnnotationForOtAnnotationId(note.GetObjectId())?.getStringAtColumnNamed("content")?.value)
    }

    /** The notes list screen (AnnotationsFragment) lists the notes once its overview has loaded. */
    @Test
    fun notesListShowsTheNotes() {
        // A blank note is enough, because the list only has to contain its id.
        val note = AnnotationsRepo.createAnnotationItem(-1L, -1L).otAnnotation
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UIUtils.initScreenDimensions(host)
        OTFragmentActivity.launch(host, AnnotationsFragment::class.java, Bundle().apply {
            putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container); putLong("AnnotationTypeId", 1L) })
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().get()
        // The notes appear in the ListView with the platform id android.R.id.list.
        val list = activity.findViewById<android.widget.ListView>(android.R.id.list)
        // Rows are filled in the background, so each poll idles the main looper and scans the
        // adapter; items that are not annotations fail the safe cast and are skipped.
        waitFor("note listed") {
            shadowOf(Looper.getMainLooper()).idle()
            (0 until list.adapter.count).any { (list.adapter.getItem(it) as? unnamed.Annotation)?.GetObjectId() == note.GetObjectId() }
        }
    }
}
