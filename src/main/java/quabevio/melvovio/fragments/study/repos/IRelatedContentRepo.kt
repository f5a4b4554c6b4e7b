/*
 * Contract for related content: a flow of section-to-items maps for a query, which may emit null,
 * and a flow of the text font.
 */
package quabevio.melvovio.fragments.study.repos

import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.query.IRCQuery
import core.otRelatedContent.results.IRCSection
import kotlinx.coroutines.flow.Flow
import unnamed.TextFont

interface IRelatedContentRepo {
    /**
     * The broadcaster carries load-more section requests for this query.
     */
    fun getSectionMap(
        query: IRCQuery, broadcaster: IRGLoadMoreSectionBroadcaster
    ): Flow<Map<IRCSection, List<IRCItem>>?>

    val font: Flow<TextFont>
}
