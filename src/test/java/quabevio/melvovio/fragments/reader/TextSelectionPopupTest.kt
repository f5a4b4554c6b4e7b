package quabevio.melvovio.fragments.reader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inspector.WindowInspector
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otBook.library.otLibrary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import quabevio.melvovio.fragments.annotations.AnnotationsActivity
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.fragments.main.data.OpenMainViewPopup
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.study.views.navigation.ResourceGuideRoutes
import quabevio.melvovio.testing.awaitLong
import quabevio.melvovio.testing.readerOf
import quabevio.melvovio.testing.startReturningUser
import stubserver.StubServer
import unnamed.StoreManager

/**
 * A selection as the reader's engine page reports it opens the selection popup, whose buttons open their screens;
 * Lookup reads the selected words from the book open in the reader (a Bible downloaded and opened the app's way).
 */
@RunWith(AndroidJUnit4::class)
class TextSelectionPopupTest {
    @Before
    fun server() {
        StubServer.start()
    }

    @Test
    fun aSelectionShowsThePopupWhoseHighlightNoteAndLookupOpenTheirScreens() {
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val main = startReturningUser()
        val reader = readerOf(main)!!
        // as the first run asks for its chosen Bibles, then opened as the store's Open does
        StoreManager.getInstance().requestProductValidationForId(16615L)
        awaitLong { (otLibrary.getInstance().downloadedProductIds as Iterable<*>).contains(16615L) }
        BibleWebViewRepo.openDocumentInMainWebView(otLibrary.getInstance().getDocument(16615L), null)
        // the engine page answers the location change it is asked for (with its guid), so core opens the book
        val looper = shadowOf(Looper.getMainLooper())
        var call: MatchResult? = null
        awaitLong { drawWindows(); generateSequence { if (looper.isIdle) null else looper.runOneTask() }.any { _ -> call = Regex("beginChangeLocation\\((.*), '(.*)'\\)").find(reader.readerCoreInterface.webTextView?.let { shadowOf(it).lastEvaluatedJavascript }.orEmpty()); call != null } }
        reader.readerStateModel.value.readerJSInterface.output("""{"mName":"WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE","mData":{"guid":"${call!!.groupValues[2]}","location":${call!!.groupValues[1]}}}""")
        awaitLong { reader.readerCoreInterface.GetEPubResource() != null }
        fun select(button: String) {
            reader.readerStateModel.value.readerJSInterface.output("""{"mName":"WEB_TEXT_VIEW_SELECTION_INFO","mData":{"range":{"start":{"productId":0,"wordLocation":{"blockId":1,"wordId":0},"verseLocation":{"book":43,"chapter":3,"verse":16}},"end":{"productId":0,"wordLocation":{"blockId":1,"wordId":1},"verseLocation":{"book":43,"chapter":3,"verse":16}}},"clientPosition":{"left":40,"top":120,"width":80,"height":20},"selectedText":"so loved","isVerseSelection":false,"highlightIds":[]}}""")
            // the popup's window (drawn, which lays out what Compose composed) shows the button
            awaitLong {
                drawWindows().flatMap { composeRoots(it) }.mapNotNull { find(it.semanticsOwner.unmergedRootSemanticsNode, button) }.firstOrNull()
                    ?.let { it.config[SemanticsActions.OnClick].action?.invoke() } == true
            }
        }

        select("Lookup")
        val lookup = (MainViewPopupRepo.popupMainViewEventBus.replayCache.last() as OpenMainViewPopup).startingRoute
        assertTrue(lookup, lookup.startsWith(ResourceGuideRoutes.ChooseWordToLookup.route))
        // the popup that it opens offers the selected words
        awaitLong { drawWindows().flatMap { composeRoots(it) }.any { find(it.semanticsOwner.unmergedRootSemanticsNode, "loved") != null } }
        select("Highlight")
        val opened = (MainViewPopupRepo.popupMainViewEventBus.replayCache.last() as OpenMainViewPopup).startingRoute
        assertTrue(opened, opened.startsWith(AnnotationScreenRoutes.AnnotationCreateHighlightScreen.route))
        select("Note")
        val note = shadowOf(main).nextStartedActivity
        assertEquals(AnnotationsActivity::class.java.name, note.component!!.className)
        assertTrue(note.getStringExtra(AnnotationsActivity.STARTING_ROUTE)!!.startsWith(AnnotationScreenRoutes.AnnotationEditScreen.route))
        // the note editor that it opens lays out, its top bar's menu included
        Robolectric.buildActivity(AnnotationsActivity::class.java, note).setup()
        awaitLong { drawWindows().flatMap { composeRoots(it) }.any { find(it.semanticsOwner.unmergedRootSemanticsNode, "EDIT TAGS") != null } }
    }

    private fun drawWindows() = WindowInspector.getGlobalWindowViews().onEach { it.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))) }

    private fun composeRoots(view: View): List<ViewRootForTest> = if (view is ViewRootForTest) listOf(view)
        else (0 until ((view as? ViewGroup)?.childCount ?: 0)).flatMap { composeRoots((view as ViewGroup).getChildAt(it)) }

    /** The clickable node that shows [text], or that holds the node showing it. */
    private fun find(node: SemanticsNode, text: String): SemanticsNode? {
        node.children.forEach { child -> find(child, text)?.let { return it } }
        val shows = node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        return if (shows) generateSequence(node) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config } else null
    }
}
