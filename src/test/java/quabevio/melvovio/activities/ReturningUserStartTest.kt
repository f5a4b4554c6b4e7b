package quabevio.melvovio.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import quabevio.melvovio.R
import quabevio.melvovio.fragments.reader.viewModels.BibleWebViewViewModel
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil

/** A start once the first run is done: the library scan hands on to the main screen's init. */
@RunWith(AndroidJUnit4::class)
class ReturningUserStartTest {

    @Test
    fun startAfterTheFirstRunReachesTheMainScreen() {
        val main = startMain()
        assertEquals(View.GONE, main.findViewById<View>(R.id.splash).visibility)
        assertTrue(main.viewModelStore["1"] is BibleWebViewViewModel)
    }

    @Test
    fun aSelectionFromTheEnginePageShowsTheSelectionPopup() {
        val reader = startMain().viewModelStore["1"] as BibleWebViewViewModel
        reader.readerStateModel.value.readerJSInterface.output("""{"mName":"WEB_TEXT_VIEW_SELECTION_INFO","mData":{"range":{"start":{"productId":0,"wordLocation":{"blockId":1,"wordId":0},"verseLocation":{"book":43,"chapter":3,"verse":16}},"end":{"productId":0,"wordLocation":{"blockId":1,"wordId":0},"verseLocation":{"book":43,"chapter":3,"verse":16}}},"clientPosition":{"left":40,"top":120,"width":80,"height":20},"selectedText":"so loved","isVerseSelection":false,"highlightIds":[]}}""")
        await { reader.readerStateModel.value.showTextSelectionPopup }
    }

    private fun startMain(): QuabeVioMainActivity {
        ShadowChoreographer.setPaused(true)
        FirstRunUtil.setNewFirstRunCompleted()
        await { FirstRunUtil.newFirstRunCompleted }
        val launcher = Robolectric.buildActivity(QuabeVioActivity::class.java).setup().get()
        var next: Intent? = null
        await { shadowOf(launcher).nextStartedActivity?.also { next = it } != null }
        val main = Robolectric.buildActivity(QuabeVioMainActivity::class.java, next).setup().get()
        await { main.findViewById<View>(R.id.splash).visibility == View.GONE && main.viewModelStore["1"] is BibleWebViewViewModel }
        return main
    }

    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }
}
