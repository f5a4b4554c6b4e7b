/*
 * Starts StubServer, downloads product 27783, then requests one book's audio and runs the download
 * service by hand under Robolectric. Once the book's status turns true, it checks the product's
 * cache folder for a DASH manifest (.mpd) and checks that book 1 is not marked downloaded.
 */
package quabevio.melvovio.fragments.audio

import android.app.Application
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
import quabevio.melvovio.audio.dash.downloaders.service.DashAudioDownloadService
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.ProductDownloadStatus
import quabevio.melvovio.audio.dash.util.AudioCache
import quabevio.melvovio.audio.util.DownloadProductUtils
import quabevio.melvovio.testing.await
import stubserver.StubServer
import unnamed.DownloadManager2

/** The catalogue's audio Bible (27783) as the stand-in serves it: its book, then a book's DASH tracks. */
@RunWith(AndroidJUnit4::class)
class AudioServerTest {

    @Before
    fun server() {
        StubServer.start()
    }


    @Test
    fun downloadingABookSavesItsStreamsAndTheDownloadsShowIt() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        DownloadManager2.getInstance().downloadProduct(27783, false)
        // takeIf keeps the block returning null until the library holds the document with type 2.
        await { otLibrary.getInstance().getDocument(27783)?.takeIf { it.getDocumentType() == 2 } }

        // John (book 43) holds two chapters of the text, so two tracks.
        DownloadProductUtils.downloadBook(app, 27783, true, 43, 0)
        // Robolectric records the start request without running the service. The intent is taken
        // here and run through a built service with startCommand, so downloadBook must have asked
        // for a service start.
        val start = shadowOf(app).nextStartedService
        Robolectric.buildService(DashAudioDownloadService::class.java, start).create().startCommand(0, 1)
        // takeIf { it } turns false into null, so the block has a value only once book 43 reports
        // true.
        await(paused = true) { ProductDownloadStatus(27783).get(43).first.takeIf { it } }

        val saved = AudioCache.getInstance().createCacheFolder("27783").walk().filter { it.isFile }.map { it.name }.toList()
        assertTrue(saved.toString(), saved.any { it.endsWith(".mpd") })
        assertEquals(false, ProductDownloadStatus(27783).get(1).first)
    }
}
