/*
 * Maps each reading-history tab to its label string resource, its place in the tab list and a sort
 * code, and finds a tab again from an index or a sort code.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

import quabevio.melvovio.R

enum class ReadingHistoryTabsEnum(val tabNameResource: Int, val tabIndex: Int, val historyFetchSort: Long) {
    DATE(R.string.history_group_by_date, 0, 1L),
    TITLE(R.string.history_group_by_title, 1, 2L);

    companion object {
        fun getAllTabs(): List<ReadingHistoryTabsEnum> = listOf(DATE, TITLE)
        /**
         * Any index or sort code with no match, such as 5, falls back to DATE here and in the
         * lookup below.
         */
        fun getAnnotationOverviewTabForTabIndex(tabIndex: Int) = when (tabIndex) {
            DATE.tabIndex -> DATE
            TITLE.tabIndex -> TITLE
            else -> DATE
        }
        fun getAnnotationOverviewTabForHistoryFetchSort(historyFetchSort: Long) = when (historyFetchSort) {
            DATE.historyFetchSort -> DATE
            TITLE.historyFetchSort -> TITLE
            else -> DATE
        }
    }
}
