/*
 * Holds the book, chapter and verse reference items that together mark one position.
 */
package quabevio.melvovio.common.verseChooser.models

import unnamed.ReferenceItem

data class CurrentNavigationNodes(
    val bookNode: ReferenceItem,
    val chapterNode: ReferenceItem,
    val verseNode: ReferenceItem
)
