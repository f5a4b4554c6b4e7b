package quabevio.melvovio.fragments.search.data

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import core.otRelatedContent.results.IRCSection
import core.otRelatedContent.results.RCMoreItem

import unnamed.ChapterContent

/**
 * The fields are Compose state, so adding to data or setting moreItem redraws the screen without
 * rebuilding this object.
 */
data class SearchBookContentResults(
    val section: IRCSection, // A section of results, eg Numbers (20:3)
    val data:
        SnapshotStateList<ChapterContent>, // The verses or items within this section, eg verses 3, 6, 15, 17
    val moreItem: MutableState<RCMoreItem?>,
)
