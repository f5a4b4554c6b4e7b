package quabevio.melvovio.fragments.reader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.view.inspector.WindowInspector
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.fragments.annotations.AnnotationsActivity
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.fragments.main.data.OpenMainViewPopup
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo
import quabevio.melvovio.testing.awaitLong
import quabevio.melvovio.testing.readerOf
import quabevio.melvovio.testing.startReturningUser
import stubserver.StubServer

/** A selection as the reader's engine page reports it opens the selection popup, whose buttons open their screens. */
@RunWith(AndroidJUnit4::class)
class TextSelectionPopupTest {
    @Before
    fun server() {
        StubServer.start()
    }

    @Test
    fun aSelectionShowsThePopupWhoseHighlightAndNoteOpenTheirScreens() {
        val main = startReturningUser()
        val reader = readerOf(main)!!
        fun select(button: String) {
            reader.readerStateModel.value.readerJSInterface.output("""{"mName":"WEB_TEXT_VIEW_SELECTION_INFO","mData":{"range":{"start":{"productId":0,"wordLocation":{"blockId":1,"wordId":0},"verseLocation":{"book":43,"chapter":3,"verse":16}},"end":{"productId":0,"wordLocation":{"blockId":1,"wordId":1},"verseLocation":{"book":43,"chapter":3,"verse":16}}},"clientPosition":{"left":40,"top":120,"width":80,"height":20},"selectedText":"so loved","isVerseSelection":false,"highlightIds":[]}}""")
            // the popup's window (drawn, which lays out what Compose composed) shows the button
            awaitLong {
                WindowInspector.getGlobalWindowViews().onEach { it.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))) }
                    .flatMap { composeRoots(it) }.mapNotNull { find(it.semanticsOwner.unmergedRootSemanticsNode, button) }.firstOrNull()
                    ?.let { it.config[SemanticsActions.OnClick].action?.invoke() } == true
            }
        }

        select("Highlight")
        val opened = (MainViewPopupRepo.popupMainViewEventBus.replayCache.last() as OpenMainViewPopup).startingRoute
        assertTrue(opened, opened.startsWith(AnnotationScreenRoutes.AnnotationCreateHighlightScreen.route))
        select("Note")
        val note = shadowOf(main).nextStartedActivity
        assertEquals(AnnotationsActivity::class.java.name, note.component!!.className)
        assertTrue(note.getStringExtra(AnnotationsActivity.STARTING_ROUTE)!!.startsWith(AnnotationScreenRoutes.AnnotationEditScreen.route))
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = if (view is ViewRootForTest) listOf(view)
        else (0 until ((view as? ViewGroup)?.childCount ?: 0)).flatMap { composeRoots((view as ViewGroup).getChildAt(it)) }

    /** The clickable node that shows [text], or that holds the node showing it. */
    private fun find(node: SemanticsNode, text: String): SemanticsNode? {
        node.children.forEach { child -> find(child, text)?.let { return it } }
        val shows = node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        return if (shows) generateSequence(node) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config } else null
    }
}
