package quabevio.melvovio.fragments.reader

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otBook.library.otLibrary
import java.time.Duration
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import quabevio.melvovio.dialogs.ForceVertDialog
import quabevio.melvovio.testing.awaitLong
import quabevio.melvovio.util.DrmUtil
import quabevio.melvovio.testing.readerOf
import quabevio.melvovio.testing.startReturningUser
import stubserver.StubServer
import unnamed.LibraryProduct
import unnamed.OtString
import unnamed.SettingsManager
import unnamed.StoreManager

/**
 * A Bible downloaded from the stand-in server (its .otpub) opens in the main screen's reader: once the
 * engine page reports it has loaded, the core hands the chapter's text to the reader's web view.
 */
@RunWith(AndroidJUnit4::class)
class DownloadedBibleReaderTest {
    @Before
    fun server() {
        StubServer.start()
    }

    @Test
    fun theDownloadedBiblesChapterIsHandedToTheReadersWebView() {
        val main = startReturningUser()
        // as the first run asks for its chosen Bibles
        StoreManager.getInstance().requestProductValidationForId(16703L)
        awaitLong { (otLibrary.getInstance().downloadedProductIds as Iterable<*>).contains(16703L) }
        // the reader opens only a document that the library offers and the user owns (the licence comes after the download)
        awaitLong { otLibrary.getInstance().defaultDocument?.let { DrmUtil.checkOwnsDocument(it) } == true }
        val reader = readerOf(main)!!
        // drawing the window lays out what Compose composed, so the reader's AndroidView makes its web view
        awaitLong { main.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); reader.readerCoreInterface.webTextView != null }
        val web = shadowOf(reader.readerCoreInterface.webTextView!!)
        reader.readerStateModel.value.readerJSInterface.output("""{"mName":"WEB_TEXT_VIEW_PAGE_LOADED","mData":null}""")
        // a task at a time, so that no script handed to the page is missed
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 60_000
        var changed = ""
        while (!web.lastEvaluatedJavascript.orEmpty().contains("In the beginning was the Word, and the Word was with God")) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: " + web.lastEvaluatedJavascript)
            if (!looper.isIdle) looper.runOneTask() else { looper.idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
            // the page lacks the location's anchor, so it hands the location back for the core to load (stage two)
            Regex("""^BiblePlus\.TextView\.Location\.beginChangeLocation\((.*), '([^']*)'\);?$""").find(web.lastEvaluatedJavascript.orEmpty())?.takeIf { it.value != changed }?.let {
                changed = it.value
                reader.readerStateModel.value.readerJSInterface.output("""{"mName":"WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE","mData":{"guid":"${it.groupValues[2]}","location":${it.groupValues[1]}}}""")
            }
        }
    }

    /** The notice that a book scrolls only vertically shows again after back closed it. */
    @Test
    fun theVerticalScrollingNoticeShowsAgainAfterBackClosedIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // horizontal scrolling is on
        SettingsManager.getInstance().saveBool(145, true, false)
        val book = LibraryProduct.getOrCreate(otLibrary.getInstance(), 9401L, false).apply { setTitle(OtString("A Book"), false); Save() }
        ForceVertDialog.SHOW(activity, book)
        val first = ShadowDialog.getLatestDialog()
        first.cancel()
        shadowOf(Looper.getMainLooper()).idle()

        ForceVertDialog.SHOW(activity, book)
        assertNotSame(first, ShadowDialog.getLatestDialog())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
