/*
 * Follows a fresh install from QuabeVioActivity to QuabeVioMainActivity to FirstRunActivity. Each
 * activity is built in Robolectric from the intent its predecessor started. awaitStarted pumps the
 * main looper until the activity records a start. collectTexts walks the view tree down into
 * Compose semantics to gather every shown text, so the first-run title can be found.
 */
package quabevio.melvovio.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.firstRun.FirstRunActivity

/** A fresh install starts at the launcher, goes on to the main activity, and that shows the first run. */
@RunWith(AndroidJUnit4::class)
class FirstRunStartTest {

    @Test
    fun freshInstallShowsTheFirstRunScreen() {
        val launcher = Robolectric.buildActivity(QuabeVioActivity::class.java).setup().get()
        val toMain = awaitStarted(launcher)
        // component is null for an implicit intent, and the safe call turns that into a failing
        // comparison instead of a crash.
        assertEquals(QuabeVioMainActivity::class.java.name, toMain.component?.className)

        val main = Robolectric.buildActivity(QuabeVioMainActivity::class.java, toMain).setup().get()
        val toFirstRun = awaitStarted(main)
        assertEquals(FirstRunActivity::class.java.name, toFirstRun.component?.className)

        val firstRun = Robolectric.buildActivity(FirstRunActivity::class.java, toFirstRun).setup().get()
        // One second of looper time runs delayed posts, so the composed screen is complete before
        // its texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val texts = mutableListOf<String>()
        collectTexts(firstRun.window.decorView, texts)
        // The collected texts are the failure message, so a miss shows what was on screen.
        assertTrue(texts.toString(), "Choose Your Bibles" in texts)
    }

    /** Runs the main looper while the activity's background start work goes on, until it starts another. */
    private fun awaitStarted(activity: Activity): Intent {
        // The 60-second bound leaves room for the start-up work that runs in the background.
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            // Advancing the looper clock 100 ms per round also runs delayed posts, which a plain
            // idle would leave queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // nextStartedActivity removes the intent it returns, so each start is seen only once.
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("${activity.javaClass.simpleName} started nothing")
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        // Compose content is not made of child views, so its texts come from the semantics tree of
        // each compose root. The unmerged tree keeps the texts of nodes that are merged into their
        // parents.
        if (view is ViewRootForTest) collectSemantics(view.semanticsOwner.unmergedRootSemanticsNode, out)
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }

    private fun collectSemantics(node: SemanticsNode, out: MutableList<String>) {
        // Text is a list because one node can carry several texts.
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.children.forEach { collectSemantics(it, out) }
    }
}
