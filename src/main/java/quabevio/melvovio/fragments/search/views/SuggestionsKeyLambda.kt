package quabevio.melvovio.fragments.search.views

import core.otRelatedContent.items.IRCItem

// Content type of each suggestion row; every row uses the default (null) type.
private class SuggestionsKeyLambda(
    private val items: List<IRCItem>
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? {
        // The lookup still throws for an out-of-range index even though the row type is always
        // null.
        items[index]
        return null
    }
}
