/*
 * Fills the shared AppNavigator history with verse-location events for reader windows, then reads
 * them back in two ways. The first is a HistoryAdapter over one window's HistoryController, and
 * the second is findPointer after a library change. The adapter lists a day header and then the
 * places of one window, and a repeated place in the same window gives a single row. Each row is
 * built with getView and carries its HistoryEvent as the view tag. The test reads that tag to get
 * the book, chapter and verse of each row.
 */
package quabevio.melvovio.fragments

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otBook.location.otVerseLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.R
import quabevio.melvovio.adapters.HistoryAdapter
import unnamed.AppNavigator
import unnamed.HistoryController
import unnamed.HistoryEvent
import unnamed.LibraryChangedEventArgs
import unnamed.ObjectSet

/** The history list of a reader window, built as HistoryFragment builds it. */
@RunWith(AndroidJUnit4::class)
class HistoryListTest {

    @Test
    fun eachNewPlaceReadInAWindowIsListedOnceUnderItsDay() {
        val history = AppNavigator.getInstance()
        history.addLocationEvent(otVerseLocation(777L, 43, 3, 0L, 16), 1L, 1)
        // The same place in the same window a second time must not add a second row.
        history.addLocationEvent(otVerseLocation(777L, 43, 3, 0L, 16), 1L, 1)
        history.addLocationEvent(otVerseLocation(777L, 19, 23, 0L, 1), 1L, 1)
        // Window 2; the controller below is for window 1, so this event is not listed.
        history.addLocationEvent(otVerseLocation(777L, 1, 1, 0L, 1), 2L, 1)

        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // count is read only after reloadData has filled the adapter from window 1's controller.
        val adapter = HistoryAdapter(HistoryController(1L, history), LayoutInflater.from(context))
        adapter.reloadData()
        // one day header, then the two places of window 1
        assertEquals(3, adapter.count)

        val parent = FrameLayout(context)
        // Positions 1 and 2 skip the day header at 0; collecting into a set makes the row order
        // irrelevant.
        val places = (1..2).map { position ->
            val row = adapter.getView(position, null, parent)
            // the book is gone from the library, which the row says
            assertEquals("This Document has been removed.", row.findViewById<TextView>(R.id.sub_title).text.toString())
            val verse = (row.tag as HistoryEvent).GetLocation().getVerseLocation()
            "${verse.book}.${verse.chapter}.${verse.verse}"
        }.toSet()
        assertEquals(setOf("43.3.16", "19.23.1"), places)
    }

    @Test
    fun removingABookKeepsTheHistoryOfAWindowThatReadsAnother() {
        val history = AppNavigator.getInstance()
        history.addLocationEvent(otVerseLocation(777L, 43, 3, 0L, 16), 3L, 1)
        history.addLocationEvent(otVerseLocation(888L, 1, 1, 0L, 1), 4L, 1)

        // A library change naming product 888 removes the history of window 4, whose location is
        // in that product. Window 3, reading 777, keeps its pointer.
        history.OnLibraryChange(LibraryChangedEventArgs().apply { changeType = 10; productIds = ObjectSet(888L) })
        assertNotNull(history.findPointer(3L, false))
        assertNull(history.findPointer(4L, false))
    }
}
