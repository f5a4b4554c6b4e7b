/*
 * Wraps a nullable chapter node as a click action that passes the node to onNodeSelected at
 * VerseChooserLevel.Chapter. When the node is null, the action does nothing.
 */
package quabevio.melvovio.common.verseChooser.views

import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel

import unnamed.ReferenceItem

internal class OnChapterNodeSelected(private val chapterNode : ReferenceItem?, private val onNodeSelected : (ReferenceItem, VerseChooserLevel)-> Unit) : ()-> Unit {
    override operator fun invoke() {
        chapterNode?.let { onNodeSelected(it, VerseChooserLevel.Chapter) }
    }
}
