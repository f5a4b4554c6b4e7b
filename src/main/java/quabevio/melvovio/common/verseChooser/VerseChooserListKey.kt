package quabevio.melvovio.common.verseChooser

import unnamed.NavigationNode

/**
 * Throws ClassCastException for any item that is not a NavigationNode.
 */
internal object VerseChooserListKey : (Any) -> Any {
    override fun invoke(item: Any): Any {
        val node = item as NavigationNode
        // Equal hash codes give duplicate keys, which lazy grids reject.
        return node.hashCode()
    }
}
