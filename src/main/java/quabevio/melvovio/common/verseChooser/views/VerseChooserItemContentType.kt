/*
 * Adapts a per-item content-type function to the index-based form, looking up items[index]; an
 * index outside the list throws.
 */
package quabevio.melvovio.common.verseChooser.views

import unnamed.ReferenceItem

public class VerseChooserItemContentType(
    private val contentType: (ReferenceItem) -> Any?,
    private val items: List<ReferenceItem>
) : (Int) -> Any? {
    public override operator fun invoke(index: Int): Any? = contentType(items[index])
}
