/*
 * Checks that the first-run repository's product list equals the ids of the catalogue products
 * flagged firstRun. The repository call is run blocking, and the expected ids are read from the
 * catalogue of the object that StubServer.start() returns.
 */
package quabevio.melvovio.firstRun.repos

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/** The first run's Bible list comes from the stand-in server's catalogue (stubs/server). */
@RunWith(AndroidJUnit4::class)
class FirstRunRepoServerTest {
    @Before
    fun server() {
        StubServer.start()
    }

    @Test
    fun firstRunBibleListIsTheCataloguesFirstRunBibles() {
        val expected = StubServer.start().catalogue.products().filter { it.optBoolean("firstRun") }.map { it.getLong("productId") }
        val result = runBlocking { FirstRunRepo().firstRunStoreItems() }
        // Comparing two lists checks both which ids appear and their order.
        assertEquals(expected, result.productList.map { it.productId })
    }
}
