/*
 * Builds a click handler that reports the given chapter node at Chapter level, doing nothing when
 * the node is null.
 */
package quabevio.melvovio.common.verseChooser

import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel

import unnamed.ReferenceItem

fun currentReadingChapterClick(
    chapterNode: ReferenceItem?,
    onNodeSelected: (ReferenceItem, VerseChooserLevel) -> Unit
): () -> Unit {
    return {
        if (chapterNode != null) {
            onNodeSelected(chapterNode, VerseChooserLevel.Chapter)
        }
    }
}
