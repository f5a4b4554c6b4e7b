/*
 * Drives the search screen and its range (book filter) view models as the app uses them. One test
 * launches the search activity from an intent whose start route carries the search text, then
 * waits through the compose rule for the hit count and that text to appear. The other tests build
 * the range view models directly, call onResume, and poll their loading flag until the ranges
 * arrive. Every selection, edit and delete goes through the state model's callbacks, and each
 * result is read back from a fresh SearchBookContentRepo or from SearchOptions, not from the view
 * model that made it.
 */
package quabevio.melvovio.fragments.search

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.search.repo.SearchBookContentRepo
import quabevio.melvovio.fragments.search.viewModels.CreateOrEditSearchRangeViewModel
import quabevio.melvovio.fragments.search.viewModels.CreateOrEditSearchRangeViewModelFactory
import quabevio.melvovio.fragments.search.viewModels.SetSearchRangeViewModel
import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentScreenRoutes
import unnamed.ElementList
import unnamed.IntValue
import unnamed.MutableText
import unnamed.SearchOptions

/** The search screen as its launcher opens it, and the search ranges (book filters) it searches in. */
@RunWith(AndroidJUnit4::class)
class SearchScreenAndRangesTest {

    /**
     * An empty compose rule hosts no activity of its own; it finds the compose content of whatever
     * activity ActivityScenario launches below.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Checks the condition every 20 ms for up to 20 seconds, then fails with the named wait; it
     * only sleeps, so the condition must come true through work that runs without it.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    @Test
    fun launcherStartsTheSearchWithItsTextAndShowsTheHitCount() {
        // The route holds the search text, which the screen searches as soon as it opens.
        val route = SearchBookContentScreenRoutes.SearchBookContentScreen.withArgs("love one another", -1L)
        val intent = Intent(ApplicationProvider.getApplicationContext(), SearchBookContentActivity::class.java)
            .putExtra("startDestination", route)
        ActivityScenario.launch<SearchBookContentActivity>(intent).use {
            // The starting search runs at once: the results mode shows its hit count (no book, no hits).
            compose.waitUntil(20_000) {
                compose.onAllNodesWithText("0 results").fetchSemanticsNodes().isNotEmpty()
            }
            // The same text must show on screen too, in the field the search started from.
            compose.waitUntil(20_000) {
                compose.onAllNodesWithText("love one another").fetchSemanticsNodes().isNotEmpty()
            }
        }
    }

    @Test
    fun choosingADefaultRangeRestrictsTheSearchToItsBooks() {
        val ranges = SetSearchRangeViewModel()
        ranges.onResume(ProcessLifecycleOwner.get())
        waitFor("the ranges") { !ranges.rangeStateModel.value.loading }
        val defaults = ranges.rangeStateModel.value.defaultFilters
        assertTrue(defaults.isNotEmpty())
        // Takes the first default range that holds book 40 but neither 1 nor 45; first throws if
        // no range matches.
        val gospels = defaults.first { it.containsBook(40) && !it.containsBook(1) && !it.containsBook(45) }

        ranges.rangeStateModel.value.onFilterSelected(gospels)
        // A new repo instance sees the choice, so the current filter is kept outside any one repo,
        // and ids are compared instead of instances.
        assertEquals(gospels.GetObjectId(), SearchBookContentRepo().getCurrentFilter()!!.GetObjectId())
        assertEquals(gospels.GetObjectId(), ranges.rangeStateModel.value.currentFilter!!.GetObjectId())

        // Selecting null clears the range, which leaves the search with no current filter.
        ranges.rangeStateModel.value.onFilterSelected(null)
        assertNull(SearchBookContentRepo().getCurrentFilter())
    }

    @Test
    fun customRangeIsEditedTitledAndDeleted() {
        val books = ElementList()
        books.add(IntValue(19))
        val custom = SearchOptions.getInstance().createFilter(MutableText("Psalms only"), books)
        val id = custom.GetObjectId()

        // A private store lets clear() end the editor view model; the saved filter is loaded only
        // after that, once the edits (book 20 in, book 19 out, new title) are done.
        val store = ViewModelStore()
        val editor = ViewModelProvider(store, CreateOrEditSearchRangeViewModelFactory(id))[CreateOrEditSearchRangeViewModel::class.java]
        val state = editor.editStateModel.value
        assertEquals("Psalms only", state.title)
        state.onBookChecked(true, 20)
        state.onBookChecked(false, 19)
        state.onTitleChanged("Proverbs")
        store.clear()

        val saved = SearchOptions.getInstance().loadFilter(id)
        assertTrue(saved.containsBook(20))
        assertFalse(saved.containsBook(19))
        // The title is read back from the stored filter's "filter_title" column.
        assertEquals("Proverbs", saved.getStringAtColumnNamed("filter_title").value)

        val ranges = SetSearchRangeViewModel()
        ranges.onResume(ProcessLifecycleOwner.get())
        waitFor("the ranges") { !ranges.rangeStateModel.value.loading }
        val listed = ranges.rangeStateModel.value.customFilters.first { it.GetObjectId() == id }
        // Selecting the range before deleting it makes it the current one, so the check below
        // covers deleting the range in use.
        ranges.rangeStateModel.value.onFilterSelected(listed)
        ranges.rangeStateModel.value.onFilterDeleted(listed)
        assertTrue(ranges.rangeStateModel.value.customFilters.none { it.GetObjectId() == id })
        // Deleting the current range leaves the search without one.
        assertNull(SearchBookContentRepo().getCurrentFilter())
        // Once deleted, the filter can no longer be loaded by its id.
        assertNull(SearchOptions.getInstance().loadFilter(id))
    }
}
