/*
 * Declares two separate stacks, one of queries and one of items: add pushes onto a stack, current
 * reads its top, and pop removes that top.
 */
package quabevio.melvovio.fragments.study.viewModels

import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.query.IRCQuery

interface IRelatedContentViewModel {

    fun addQuery(query: IRCQuery)
    fun addItem(item: IRCItem)

    val currentQuery: IRCQuery?
    val currentItem: IRCItem?

    fun popItem()
    fun popQuery()
}
