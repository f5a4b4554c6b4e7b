/*
 * Keeps a separate history of queries and of items for each window type, used as stacks: adding
 * pushes onto the end, the current value is the last element, and popping removes it. Because the
 * repo is a single object, every caller shares the same six stacks. Query and item stacks move
 * independently, so callers must push and pop them in step.
 */
package quabevio.melvovio.fragments.study.viewModels

import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.query.IRCQuery

import kotlin.collections.ArrayDeque

object RelatedContentQueryRepo : IRelatedContentQueryRepo {
    private val _rgQueryStack = ArrayDeque<IRCQuery>()
    private val _rgItemStack = ArrayDeque<IRCItem>()

    private val _lookupQueryStack = ArrayDeque<IRCQuery>()
    private val _lookupItemStack = ArrayDeque<IRCItem>()

    private val _popupQueryStack = ArrayDeque<IRCQuery>()
    private val _popupItemStack = ArrayDeque<IRCItem>()

    /**
     * The when expression must be exhaustive, so adding a window type forces a new branch here and
     * in the matching query lookup.
     */
    private fun getItemStackFromRCQWT(windowType: RelatedContentQueryWindowType) : ArrayDeque<IRCItem> {
        return when(windowType) {
            RelatedContentQueryWindowType.RESOURCE_GUIDE -> _rgItemStack
            RelatedContentQueryWindowType.LOOKUP -> _lookupItemStack
            RelatedContentQueryWindowType.POPUP -> _popupItemStack
        }
    }

    private fun getQueryStackFromRCQWT(windowType: RelatedContentQueryWindowType) : ArrayDeque<IRCQuery> {
        return when(windowType) {
            RelatedContentQueryWindowType.RESOURCE_GUIDE -> _rgQueryStack
            RelatedContentQueryWindowType.LOOKUP -> _lookupQueryStack
            RelatedContentQueryWindowType.POPUP -> _popupQueryStack
        }
    }

    override fun addItem(item: IRCItem, rcqwt: RelatedContentQueryWindowType) {
        getItemStackFromRCQWT(rcqwt).addLast(item)
    }

    override fun addQuery(query: IRCQuery, rcqwt: RelatedContentQueryWindowType) {
        getQueryStackFromRCQWT(rcqwt).addLast(query)
    }

    /**
     * Returns null when nothing has been added for that window type, or when everything added has
     * been popped.
     */
    override fun getCurrentItem(rcqwt: RelatedContentQueryWindowType): IRCItem? {
        return getItemStackFromRCQWT(rcqwt).lastOrNull()
    }

    override fun getCurrentQuery(rcqwt: RelatedContentQueryWindowType): IRCQuery? {
        return getQueryStackFromRCQWT(rcqwt).lastOrNull()
    }

    override fun popItem(rcqwt: RelatedContentQueryWindowType) {
        val rci = getItemStackFromRCQWT(rcqwt)
        // Popping an empty stack does nothing instead of throwing.
        if(rci.isNotEmpty())
            rci.removeAt(rci.lastIndex)
    }

    override fun popQuery(rcqwt: RelatedContentQueryWindowType) {
        val rcq = getQueryStackFromRCQWT(rcqwt)
        if(rcq.isNotEmpty())
            rcq.removeAt(rcq.lastIndex)
    }
}
