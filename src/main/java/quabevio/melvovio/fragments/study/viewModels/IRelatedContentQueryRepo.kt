/*
 * Declares storage for related-content items and queries kept apart by window type, with add and
 * pop operations and nullable accessors for the current entry of each window.
 */
package quabevio.melvovio.fragments.study.viewModels

import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.query.IRCQuery

interface IRelatedContentQueryRepo {
    fun addItem(item: IRCItem, window: RelatedContentQueryWindowType)
    fun addQuery(query: IRCQuery, window: RelatedContentQueryWindowType)
    fun popItem(window: RelatedContentQueryWindowType)
    fun popQuery(window: RelatedContentQueryWindowType)
    fun getCurrentQuery(window: RelatedContentQueryWindowType): IRCQuery?
    fun getCurrentItem(window: RelatedContentQueryWindowType): IRCItem?
}
