package quabevio.melvovio.fragments.split

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import core.otBook.library.otLibrary
import org.robolectric.fakes.RoboMenuItem
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.epub.EPubWindowManager
import quabevio.melvovio.fragments.CopyrightDialogFragment
import quabevio.melvovio.fragments.ImageFragment
import quabevio.melvovio.fragments.lookup.LookupListFragment
import quabevio.melvovio.fragments.annotations.HighlightPopupFragment
import quabevio.melvovio.fragments.mainToolbar.viewmodel.MainMenuItem
import quabevio.melvovio.fragments.mainToolbar.viewmodel.MainToolbarViewModel
import quabevio.melvovio.fragments.search.BookFilterEditFragment
import quabevio.melvovio.fragments.search.NamedBookFilterListFragment
import quabevio.melvovio.fragments.search.SearchFragment
import quabevio.melvovio.fragments.study.RelatedContentFragment
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment
import core.otBook.location.otVerseLocation
import core.otBook.util.otLocationRange
import unnamed.CancelToken
import unnamed.TextSelection
import unnamed.LibraryProduct
import unnamed.OtString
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
import quabevio.melvovio.relatedcontent.adapters.RCQueryAdapter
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
        // a holder's first screen follows its download check, which answers from another thread
        val deadline = System.currentTimeMillis() + 10_000
        while ((holder as? HolderInterface)?.stackManager?.focused == null && System.currentTimeMillis() < deadline) { idle(100); Thread.sleep(20) }
        val shown = (holder as? HolderInterface)?.stackManager?.focused
        if (!screen.isInstance(shown)) failures += "${holder?.javaClass?.simpleName}: shows $shown, not ${screen.simpleName}"
        else if (shown!!.view?.parent == null) failures += "${screen.simpleName}: its view is not in the holder"
    }

    /**
     * Builds the activity that [from] started and returns the [fragment] it shows in [container], its
     * view in place (null, with the failure noted, otherwise).
     */
    private fun <T : Fragment> shown(from: Activity, fragment: Class<T>, container: Int = R.id.activity_fragment_container): T? {
        val intent: Intent? = shadowOf(from).nextStartedActivity
        val name = fragment.simpleName
        try {
            if (intent == null) { failures += "$name: nothing started"; return null }
            val host = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out FragmentActivity>, intent).setup().get()
            idle()
            val shown = host.supportFragmentManager.findFragmentById(container)
            if (host.isFinishing) failures += "$name: ${host.javaClass.simpleName} finished"
            else if (!fragment.isInstance(shown)) failures += "$name: shows $shown"
            else if (shown!!.view?.parent !== host.findViewById<ViewGroup>(container)) failures += "$name: its view is not in the container"
            else return fragment.cast(shown)
        } catch (t: Throwable) {
            failures += "$name: ${rootCause(t)}"
        }
        return null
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
            // The split stands open, as SplitWindowControl.init restores it from the last session.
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

    /**
     * A book opened in window 1's text engine (as the library opens one once the engine page reports
     * it has loaded): the main toolbar's search opens the search screen on it, whose filter bar opens
     * the saved ranges and whose menu the range editor; the highlight popup, the copyright dialog of
     * the book, the image viewer and the lookup popup of a selected word open over it.
     */
    @Test
    fun readerScreensOpenOverABookInWindow1() {
        val main = mainActivity()
        val crashes = mutableListOf<Throwable>()
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val book = LibraryProduct.getOrCreate(otLibrary.getInstance(), 9851L, false)
            book.setTitle(OtString("Psalms"), false)
            book.putInt64AtColumnNamed("owns_product", 1L)
            book.Save()
            val engine = WebTextEngineFragment.newInstance(1)
            val contentManager = ContentManager.Instance()
            contentManager.getSupportFragmentManager()
            contentManager.BeginTransaction()
            contentManager.add(R.id.main_window_fragment_container, engine)
            contentManager.commit()
            idle()
            engine.OpenDocumentInWindow(book, 1, null)
            engine.mWebTextView.PageLoaded(CancelToken())
            idle()
            assertEquals(book.GetObjectId(), EPubWindowManager.Instance().getDocument(1)?.GetObjectId())

            MainToolbarViewModel(main.application).menuItemClicked(MainMenuItem.Search, Offset.Zero)
            val search = shown(main, SearchFragment::class.java)
            if (search != null) {
                val searchHost = search.requireActivity()
                // The hit list's adapter is the related content query adapter's search kind.
                val hits = search.requireView().findViewById<RecyclerView>(android.R.id.list)
                if (hits?.adapter !is RCQueryAdapter) failures += "search hits: ${hits?.adapter}"
                search.requireView().findViewById<View>(R.id.click_view).performClick()
                shown(searchHost, NamedBookFilterListFragment::class.java)
                search.onOptionsItemSelected(RoboMenuItem(R.id.book_search_range))
                shown(searchHost, BookFilterEditFragment::class.java)
            }

            // The page reports a verse selected; the highlight popup highlights it.
            engine.mWebTextView.UpdateSelection(TextSelection().apply {
                range = otLocationRange(otVerseLocation(19, 23, 1), otVerseLocation(19, 23, 1)); isVerseSelection = true; selectedText = OtString("The LORD is my shepherd")
            })
            OTFragmentActivity.launch(main, HighlightPopupFragment::class.java, Bundle().apply { putInt("WindowID", 1) })
            shown(main, HighlightPopupFragment::class.java)

            val copyright = CopyrightDialogFragment.newInstance(book.GetObjectId())
            copyright.show(main.supportFragmentManager, "copyright")
            idle()
            if (copyright.dialog?.isShowing != true || copyright.dialog?.findViewById<View>(R.id.text) == null) failures += "copyright: ${copyright.dialog}"

            // Nothing in the tree opens the image viewer: in its host it shows a book's image in the
            // controller it pushes once it has decoded the image (the tree's books hold none).
            OTFragmentActivity.launch(main, ImageFragment::class.java, Bundle().apply { putLong("ProductID", book.GetObjectId()); putString("Href", "images/map.png"); putString("Title", "Map") })
            shown(main, ImageFragment::class.java)?.let { image ->
                val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
                image.pushController(image.ImageController(image, "Map", bitmap))
                val shownImage = image.requireView().findViewById<ImageView>(R.id.imageView)
                if ((shownImage?.drawable as? BitmapDrawable)?.bitmap !== bitmap) failures += "image: $shownImage"
            }

            // The lookup of a selected word, as the text selection menu opens it.
            OTFragmentPopup.launch(main, RelatedContentFragment::class.java, Bundle().apply {
                putLong("UID", 1L); putInt("WindowID", 2); putInt("SourceWindowID", 2); putBoolean("rc", true); putString("TOPIC", "grace")
            }, main.window.decorView)
            shown(main, RelatedContentFragment::class.java, R.id.fragment_container)
            crashes.forEach { failures += "crashed: ${rootCause(it)}" }
        } catch (t: Throwable) {
            failures += "reader: ${rootCause(t)}"
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(appHandler)
        }
        assertNoFailures()
    }

    /** A lookup page in an activity of its own shows its topic as its title, which opens the lookup list to pick another. */
    @Test
    fun lookupPageTitleOpensTheLookupList() {
        val main = mainActivity()
        OTFragmentActivity.launch(main, RelatedContentFragment::class.java, Bundle().apply { putInt("WindowID", 4); putString("TOPIC", "grace") })
        val host = shown(main, RelatedContentFragment::class.java)!!.requireActivity()
        host.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        fun roots(v: View): List<ViewRootForTest> = if (v is ViewRootForTest) listOf(v) else (0 until ((v as? ViewGroup)?.childCount ?: 0)).flatMap { roots((v as ViewGroup).getChildAt(it)) }
        val title = roots(host.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
            .single { it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == "GRACE" } }
        title.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        shown(host, LookupListFragment::class.java)
        assertNoFailures()
    }
}
