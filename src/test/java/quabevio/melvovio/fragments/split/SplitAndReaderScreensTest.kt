package quabevio.melvovio.fragments.split

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.util.SplitWindowControl
import quabevio.melvovio.activities.QuabeVioActivity
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.fragments.annotations.AnnotationsSplitFragment
import quabevio.melvovio.fragments.library.LibrarySplitFragment
import quabevio.melvovio.fragments.split.events.SelectSplitTabEvent
import quabevio.melvovio.relatedcontent.NeedsDownloadFragment
import quabevio.melvovio.splitWindow.bottomBar.SplitWindowTabsEnum
import quabevio.melvovio.views.util.ContentManager

/**
 * The split window's screens and the reader's screens over the main activity, opened as the program
 * opens them.
 */
@RunWith(AndroidJUnit4::class)
class SplitAndReaderScreensTest {
    private val failures = mutableListOf<String>()

    private fun idle(ms: Long = 300) {
        repeat((ms / 100).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
    }

    /** The launcher starts the main activity once its start work is done. */
    private fun mainActivity(): QuabeVioMainActivity {
        val launcher = Robolectric.buildActivity(QuabeVioActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            shadowOf(launcher).nextStartedActivity?.let {
                val main = Robolectric.buildActivity(QuabeVioMainActivity::class.java, it).setup().get()
                idle()
                return main
            }
            Thread.sleep(20)
        }
        throw AssertionError("the launcher started nothing")
    }

    private fun rootCause(t: Throwable): String {
        var c = t
        while (c.cause != null && c.cause !== c) c = c.cause!!
        return "$c @ ${c.stackTrace.take(4).joinToString()}"
    }

    /** [screen] shows in [holder] (the top of its stack), with its layout in the holder's container. */
    private fun holderShows(holder: Fragment?, screen: Class<*>) {
        val shown = (holder as? HolderInterface)?.stackManager?.focused
        if (!screen.isInstance(shown)) failures += "${holder?.javaClass?.simpleName}: shows $shown, not ${screen.simpleName}"
        else if (shown!!.view?.parent == null) failures += "${screen.simpleName}: its view is not in the holder"
    }

    private fun assertNoFailures() = assertEquals("", failures.joinToString("\n"))

    /**
     * The split window's fragment in the main activity's split container (added there as its own
     * reading-mode change adds it): its four holders show what they show without the study data
     * (download screen), the parallel tab the library on its first run, the notes tab the annotations.
     */
    @Test
    fun splitWindowTabsShowTheirScreens() {
        val main = mainActivity()
        val crashes = mutableListOf<Throwable>()
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            SplitWindowControl.getInstance().setOpen(true)
            val split = SplitFragment.newInstance(2)
            val contentManager = ContentManager.Instance()
            contentManager.getSupportFragmentManager()
            contentManager.BeginTransaction()
            contentManager.add(R.id.split_window_fragment_container, split)
            contentManager.commit()
            idle(1000)
            if (main.splitFragment !== split || split.view?.parent == null) failures += "split: ${main.splitFragment} ${split.view}"
            val tabs = split.pagerAdapter
            for (tab in SplitWindowTabsEnum.values()) {
                UXEventBus.getDefault().post(SelectSplitTabEvent(tab))
                idle(1000)
                if (split.currentTabPosition != tab.position) failures += "tab $tab not selected"
            }
            holderShows(tabs.getCachedItem(SplitWindowTabsEnum.RESOURCE_GUIDE.position), NeedsDownloadFragment::class.java)
            holderShows(tabs.getCachedItem(SplitWindowTabsEnum.PARALLEL.position), LibrarySplitFragment::class.java)
            holderShows(tabs.getCachedItem(SplitWindowTabsEnum.NOTES.position), AnnotationsSplitFragment::class.java)
            holderShows(tabs.getCachedItem(SplitWindowTabsEnum.LOOKUP.position), NeedsDownloadFragment::class.java)
            crashes.forEach { failures += "crashed: ${rootCause(it)}" }
        } catch (t: Throwable) {
            failures += "split: ${rootCause(t)}"
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(appHandler)
        }
        assertNoFailures()
    }
}
