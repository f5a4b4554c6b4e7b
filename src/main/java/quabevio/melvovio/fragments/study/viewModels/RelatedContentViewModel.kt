/*
 * Keeps two independent last-in-first-out stacks of queries and items inside an Android ViewModel.
 * Each add pushes onto the end of its deque, current reads the last element, and pop removes it,
 * so the two stacks never affect each other.
 */
package quabevio.melvovio.fragments.study.viewModels

import androidx.lifecycle.ViewModel
import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.query.IRCQuery

class RelatedContentViewModel : ViewModel(), IRelatedContentViewModel {

    private val _queryStack = ArrayDeque<IRCQuery>()
    private val _itemStack = ArrayDeque<IRCItem>()

    override fun addQuery(query: IRCQuery) {
        _queryStack.addLast(query)
    }

    override fun addItem(item: IRCItem) {
        _itemStack.addLast(item)
    }

    /**
     * Returns null when no query has been added. For example, after adding A and then B this is B,
     * and after one popQuery it is A.
     */
    override val currentQuery: IRCQuery?
        get() = _queryStack.lastOrNull()

    override val currentItem: IRCItem?
        get() = _itemStack.lastOrNull()

    override fun popItem() {
        // removeLastOrNull makes a pop on an empty stack do nothing instead of throwing.
        _itemStack.removeLastOrNull()
    }

    override fun popQuery() {
        _queryStack.removeLastOrNull()
    }
}
