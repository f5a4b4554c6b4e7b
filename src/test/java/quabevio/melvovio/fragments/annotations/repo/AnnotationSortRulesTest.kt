/*
 * Checks how an overview tab and a direction map to a numeric sort type, and how a stored tab
 * index maps back to a tab. It also checks which tabs each annotation type offers, and that a live
 * overview reorders when a tab is tapped. The mapping checks call AnnotationsRepo and
 * AnnotationOverviewTabsEnum directly. The last test creates two verse highlights and one unplaced
 * note, with titles chosen so that title order and verse order differ. It then taps tabs on an
 * AnnotationsOverviewViewModel and polls the list, comparing only its own three annotations.
 */
package quabevio.melvovio.fragments.annotations.repo

import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otBook.location.otVerseLocation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationOverviewTabsEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModel
import unnamed.AnnotationManager

/**
 * The annotation overview's sort: the chosen tab and direction give the sort type that the
 * annotations query orders by (as AnnotationsOverviewViewModel.reloadData joins them). In
 * AnnotationsQuery.getSortOrder, 1/2 order by title, 5/6 by modified date and 7/8 by book,
 * chapter and verse, ascending/descending.
 */
@RunWith(AndroidJUnit4::class)
class AnnotationSortRulesTest {

    /**
     * Passes the tab's index, the same number that is stored for a chosen tab.
     */
    private fun sortTypeFor(tab: AnnotationOverviewTabsEnum, ascending: Boolean): Int =
        AnnotationsRepo.getAnnotationSortFromSortChoicesAndSortAsc(tab.tabIndex, ascending)

    @Test
    fun tabAndDirectionPickTheSortType() {
        assertEquals(5, sortTypeFor(AnnotationOverviewTabsEnum.DATE, true))
        assertEquals(6, sortTypeFor(AnnotationOverviewTabsEnum.DATE, false))
        assertEquals(1, sortTypeFor(AnnotationOverviewTabsEnum.TITLE, true))
        assertEquals(2, sortTypeFor(AnnotationOverviewTabsEnum.TITLE, false))
        assertEquals(7, sortTypeFor(AnnotationOverviewTabsEnum.VERSE, true))
        assertEquals(8, sortTypeFor(AnnotationOverviewTabsEnum.VERSE, false))
    }

    @Test
    fun unknownSortChoiceSortsByTitleAscending() {
        // Index 7 matches no tab, so the result is 1 even though descending is asked for.
        assertEquals(1, AnnotationsRepo.getAnnotationSortFromSortChoicesAndSortAsc(7, false))
    }

    @Test
    fun storedTabFallsBackToDateAndOnlyLocatedTypesSortByVerse() {
        for (tab in AnnotationOverviewTabsEnum.values()) {
            // Every tab's index maps back to that same tab.
            assertEquals(tab, AnnotationOverviewTabsEnum.getAnnotationOverviewTabForTabIndex(tab.tabIndex))
        }
        // -1 matches no tab and yields DATE.
        assertEquals(AnnotationOverviewTabsEnum.DATE, AnnotationOverviewTabsEnum.getAnnotationOverviewTabForTabIndex(-1))

        val withVerse = listOf(AnnotationOverviewTabsEnum.DATE, AnnotationOverviewTabsEnum.TITLE, AnnotationOverviewTabsEnum.VERSE)
        for (type in listOf(AnnotationTypeEnum.NOTES, AnnotationTypeEnum.HIGHLIGHTS, AnnotationTypeEnum.BOOKMARKS, AnnotationTypeEnum.RIBBONS, AnnotationTypeEnum.TAGS)) {
            // For each listed type, the int form and the enum form both give all three tabs in
            // this order.
            assertEquals(withVerse, AnnotationOverviewTabsEnum.getTabsForAnnotationType(type.coreEnumInt.toInt()))
            assertEquals(withVerse, AnnotationOverviewTabsEnum.getTabsForAnnotationTypeEnum(type))
        }
        // Type 0 gets date and title but no verse tab.
        assertEquals(withVerse.take(2), AnnotationOverviewTabsEnum.getTabsForAnnotationType(0))
    }

    @Test
    fun tappedTabOrdersTheOverviewAndTappingItAgainFlipsTheDirection() {
        // The highlight at book 45 is titled Alpha and the one at book 1 is titled beta. So
        // ascending title order puts book 45 first, while ascending verse order puts book 1 first.
        val romans = AnnotationManager.getInstance().addVerseHighlight(otVerseLocation(45, 8, 28), otVerseLocation(45, 8, 28))
        AnnotationsRepo.updateAnnotationTitle(romans, "Alpha")
        val genesis = AnnotationManager.getInstance().addVerseHighlight(otVerseLocation(1, 1, 1), otVerseLocation(1, 1, 1))
        AnnotationsRepo.updateAnnotationTitle(genesis, "beta")
        val unplaced = AnnotationsRepo.createAnnotationItem(-1L, -1L).otAnnotation
        AnnotationsRepo.updateAnnotationTitle(unplaced, "gamma")
        val mine = listOf(romans, genesis, unplaced).map { it.GetObjectId() }

        // Covers all folders (-1); the test expects both highlights in this list as well as the
        // note.
        val overview = AnnotationsOverviewViewModel(null, null, AnnotationTypeEnum.NOTES.coreEnumInt, -1L)
        val state = overview.annotationOverviewModel
        // Taps a tab, then polls every 20 ms for up to 15 s until this test's annotations show in
        // the expected order. The final assert reports the last order seen.
        fun tapAndExpect(tab: AnnotationOverviewTabsEnum, vararg expected: Long) {
            state.value.updateCurrentSortTab(tab)
            val deadline = System.currentTimeMillis() + 15_000
            var shown: List<Long>
            do {
                Thread.sleep(20)
                shown = state.value.annotations.map { it.annotationId }.filter { it in mine }
            } while (shown != expected.toList() && System.currentTimeMillis() < deadline)
            assertEquals(expected.toList(), shown)
        }
        // the direction starts descending; titles compare without case
        tapAndExpect(AnnotationOverviewTabsEnum.TITLE, unplaced.GetObjectId(), genesis.GetObjectId(), romans.GetObjectId())
        // Tapping TITLE again flips the direction to ascending.
        tapAndExpect(AnnotationOverviewTabsEnum.TITLE, romans.GetObjectId(), genesis.GetObjectId(), unplaced.GetObjectId())
        // another tab keeps the direction; a note without a verse comes after those with one
        tapAndExpect(AnnotationOverviewTabsEnum.VERSE, genesis.GetObjectId(), romans.GetObjectId(), unplaced.GetObjectId())
    }
}
