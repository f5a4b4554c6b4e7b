/*
 * Wraps a nullable parent node as a click action that passes the node to onNodeSelected at
 * VerseChooserLevel.Book. When the node is null, the action does nothing.
 */
package quabevio.melvovio.common.verseChooser.views

import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel

import unnamed.ReferenceItem

internal class OnParentNodeSelected(private val parentNode : ReferenceItem?, private val onNodeSelected : (ReferenceItem, VerseChooserLevel)-> Unit) : ()-> Unit {
    override operator fun invoke() {
        parentNode?.let { onNodeSelected(it, VerseChooserLevel.Book) }
    }
}
