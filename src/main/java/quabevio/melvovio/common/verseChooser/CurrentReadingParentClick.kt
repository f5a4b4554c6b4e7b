/*
 * Builds a click handler that reports the given parent node at Book level, doing nothing when the
 * node is null.
 */
package quabevio.melvovio.common.verseChooser

import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel

import unnamed.ReferenceItem

fun currentReadingParentClick(
    parentNode: ReferenceItem?,
    onNodeSelected: (ReferenceItem, VerseChooserLevel) -> Unit
): () -> Unit
{
    return {
        if (parentNode != null) {
            onNodeSelected(parentNode, VerseChooserLevel.Book)
        }
    }
}
