package quabevio.melvovio.fragments.annotations.repo

import org.junit.Assert.assertEquals
import org.junit.Test
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationOverviewTabsEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum

/**
 * The annotation overview's sort: the chosen tab and direction give the sort type that the
 * annotations query orders by (as AnnotationsOverviewViewModel.reloadData joins them). In
 * AnnotationsQuery.getSortOrder, 1/2 order by title, 5/6 by modified date and 7/8 by book,
 * chapter and verse, ascending/descending.
 */
class AnnotationSortRulesTest {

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
        assertEquals(1, AnnotationsRepo.getAnnotationSortFromSortChoicesAndSortAsc(7, false))
    }

    @Test
    fun storedTabFallsBackToDateAndOnlyLocatedTypesSortByVerse() {
        for (tab in AnnotationOverviewTabsEnum.values()) {
            assertEquals(tab, AnnotationOverviewTabsEnum.getAnnotationOverviewTabForTabIndex(tab.tabIndex))
        }
        assertEquals(AnnotationOverviewTabsEnum.DATE, AnnotationOverviewTabsEnum.getAnnotationOverviewTabForTabIndex(-1))

        val withVerse = listOf(AnnotationOverviewTabsEnum.DATE, AnnotationOverviewTabsEnum.TITLE, AnnotationOverviewTabsEnum.VERSE)
        for (type in listOf(AnnotationTypeEnum.NOTES, AnnotationTypeEnum.HIGHLIGHTS, AnnotationTypeEnum.BOOKMARKS, AnnotationTypeEnum.RIBBONS, AnnotationTypeEnum.TAGS)) {
            assertEquals(withVerse, AnnotationOverviewTabsEnum.getTabsForAnnotationType(type.coreEnumInt.toInt()))
            assertEquals(withVerse, AnnotationOverviewTabsEnum.getTabsForAnnotationTypeEnum(type))
        }
        assertEquals(withVerse.take(2), AnnotationOverviewTabsEnum.getTabsForAnnotationType(0))
    }
}
