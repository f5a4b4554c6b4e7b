/*
 * Runs a dictionary lookup once the entity database and a dictionary book are installed. The test
 * starts the stub server and the launcher activity and asks the store to validate both products.
 * It then drives the main looper until the entity database file exists and product 90003 is among
 * the library's downloaded ids, failing after 60 seconds. firstSection builds an RCLookupItem,
 * takes the first element of its sections, loads that section's data and turns it into a list.
 */
package quabevio.melvovio.fragments.study

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otBook.library.otLibrary
import core.otRelatedContent.entity.RCEntityDatabase
import core.otRelatedContent.items.RCLookupItem
import core.otRelatedContent.results.IRCSection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.activities.QuabeVioActivity
import stubserver.StubServer
import unnamed.CancelToken
import unnamed.DictionaryContent
import unnamed.StoreManager
import java.time.Duration

/** A lookup on the downloaded entity database and dictionary book (products 17530 and 90003 of the stand-in). */
@RunWith(AndroidJUnit4::class)
class DictionaryLookupTest {
    @Before
    fun server() {
        StubServer.start()
    }

    /** The items of the first section that a lookup of [word] shows. */
    private fun firstSection(word: String) =
        ((RCLookupItem(word).GetSections(CancelToken()).elements[0] as IRCSection).LoadData(CancelToken()) as Iterable<*>).toList()

    @Test
    fun lookupOfAnEntityShowsItsArticleAndOtherWordsNone() {
        // setup() takes the launcher through create, start and resume, so the app's start work is
        // running before the product requests go out.
        Robolectric.buildActivity(QuabeVioActivity::class.java).setup()
        // the study center's download and the store's Get both end in this request
        StoreManager.getInstance().requestProductValidationForId(17530)
        StoreManager.getInstance().requestProductValidationForId(90003)
        val end = System.currentTimeMillis() + 60_000
        // Both conditions are needed: the file gives the lookup its entity, and the downloaded
        // book gives the article. The id is the Long 90003L because a boxed Int would never equal
        // the stored Long values.
        while (RCEntityDatabase.GetInstalledFile() == null || !(otLibrary.getInstance().downloadedProductIds as Iterable<*>).contains(90003L)) {
            assertTrue("not installed", System.currentTimeMillis() < end)
            // idleFor moves the paused main looper's clock ahead 100 ms so delayed callbacks run,
            // and the sleep gives background download threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        // single() fails if the first section holds no DictionaryContent item or more than one.
        val article = firstSection("David").filterIsInstance<DictionaryContent>().single()
        assertTrue(article.GetHtmlFragment(), article.GetHtmlFragment().contains("son of Jesse"))
        // The lookup still yields a first section, since elements[0] must exist, but that
        // section's data is empty.
        assertEquals(listOf<Any?>(), firstSection("earth"))
    }
}
