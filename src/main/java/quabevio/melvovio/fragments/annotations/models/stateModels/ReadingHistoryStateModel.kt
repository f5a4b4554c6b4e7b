/*
 * Carries the reading-history view's data: items grouped under String keys, the selected tab, and
 * callbacks for switching tabs, downloading, opening and clearing.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import quabevio.melvovio.fragments.annotations.models.dataModels.ReadingHistoryItem
import quabevio.melvovio.fragments.annotations.models.dataModels.ReadingHistoryTabsEnum

/**
 * Equality includes the four lambdas, compared by identity.
 */
data class ReadingHistoryStateModel(
    val readingHistory: Map<String, List<ReadingHistoryItem>>,
    val currentTab: ReadingHistoryTabsEnum,
    val updateCurrentTab: (ReadingHistoryTabsEnum) -> Unit,
    val onDownloadDoc: (ReadingHistoryItem) -> Unit,
    val onGoToReadingHistoryEvent: (ReadingHistoryItem) -> Unit,
    val clearReadingHistory: () -> Unit,
)
