package quabevio.melvovio.fragments.lookup

import android.os.Looper
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otRelatedContent.entity.RCEntityDatabase
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.R
import unnamed.AppServices
import unnamed.FileDirectory
import unnamed.SqliteDataContext
import java.io.File

/** The study pane's lookup list: what it lists as the user types. */
@RunWith(AndroidJUnit4::class)
class LookupListTest {

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun typingNarrowsTheListTryingTheWordThenItsSingular() {
        // The entity database is installed content (opened read-only): one with three entities.
        val settings = AppServices.getSettings() as FileDirectory
        File(settings.dir, "otEntityDatabase.sqlite").createNewFile()
        val content = SqliteDataContext(settings.getFile("otEntityDatabase.sqlite"))
        assertTrue(content.Open(2))
        assertTrue(content.Execute("CREATE TABLE entities (identifier TEXT, title TEXT, caption TEXT, entity_type_id INTEGER)"))
        assertTrue(content.Execute("CREATE TABLE verse_ranges (start INTEGER, \"end\" INTEGER)"))
        val insert = "INSERT INTO entities(identifier, title, caption, entity_type_id) VALUES (?, ?, ?, ?)"
        assertTrue(content.Execute(insert, "paul", "Paul", "Apostle to the Gentiles", 1))
        assertTrue(content.Execute(insert, "apostle", "Apostle", "One sent", 5))
        assertTrue(content.Execute(insert, "jerusalem", "Jerusalem", "City", 2))
        content.Close()
        assertNotNull(RCEntityDatabase.Instance())

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val lookup = LookupListFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, lookup).commitNow()
        val list = lookup.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // An empty query lists every entity.
        waitFor("all entities") { list.adapter?.itemCount == 3 }

        // No title holds "apostles", so its singular is tried; titles are searched, not captions.
        lookup.requireView().findViewById<SearchView>(R.id.search_view).setQuery("apostles", false)
        waitFor("the singular's match") { list.adapter?.itemCount == 1 }

        // A letter matches within titles: Apostle and Jerusalem.
        lookup.requireView().findViewById<SearchView>(R.id.search_view).setQuery("e", false)
        waitFor("the partial matches") { list.adapter?.itemCount == 2 }

        // A trailing asterisk asks for the exact title only: no title is "e".
        lookup.requireView().findViewById<SearchView>(R.id.search_view).setQuery("e*", false)
        waitFor("no exact match") { list.adapter?.itemCount == 0 }
    }
}
