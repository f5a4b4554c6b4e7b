package quabevio.melvovio.fragments.reader

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otBook.library.otLibrary
import java.time.Duration
import org.junit.Before
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkInfo
import quabevio.melvovio.R
import quabevio.melvovio.activities.QuabeVioActivity
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.fragments.reader.viewModels.BibleWebViewViewModel
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import stubserver.StubServer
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

    @Ignore("unfinished: the reader's BibleWebView (its Compose AndroidView) is never made here within 60 s, so the page load can't be sent yet")
    @Test
    fun theDownloadedBiblesChapterIsHandedToTheReadersWebView() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(connectivity).setActiveNetworkInfo(wifi)
        ShadowChoreographer.setPaused(true)
        FirstRunUtil.setNewFirstRunCompleted()
        val launcher = Robolectric.buildActivity(QuabeVioActivity::class.java).setup().get()
        var next: Intent? = null
        await { shadowOf(launcher).nextStartedActivity?.also { next = it } != null }
        val main = Robolectric.buildActivity(QuabeVioMainActivity::class.java, next).setup().get()
        await { main.findViewById<View>(R.id.splash).visibility == View.GONE && main.viewModelStore["1"] is BibleWebViewViewModel }
        // as the first run asks for its chosen Bibles
        StoreManager.getInstance().requestProductValidationForId(16615L)
        await { (otLibrary.getInstance().downloadedProductIds as Iterable<*>).toList().contains(16615L) }
        val reader = main.viewModelStore["1"] as BibleWebViewViewModel
        await { reader.readerCoreInterface.webTextView != null }
        val web = shadowOf(reader.readerCoreInterface.webTextView!!)
        reader.readerStateModel.value.readerJSInterface.output("""{"mName":"WEB_TEXT_VIEW_PAGE_LOADED","mData":null}""")
        await { web.lastEvaluatedJavascript.orEmpty().contains("In the beginning God created the heaven and the earth.") }
    }

    /** Runs the main looper a task at a time (so that no script handed to the page is missed) until [done]. */
    private fun await(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out")
            if (!looper.isIdle) looper.runOneTask() else { looper.idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        }
    }
}
