/*
 * Adapts a two-argument click handler to a one-argument touch callback by binding a fixed
 * ICrossReference as the clicked item.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.ui.geometry.Offset
import core.otRelatedContent.entity.ICrossReference
import core.otRelatedContent.items.IRCItem

private class CrossReferenceClickHandler(
    private val onClick: (IRCItem, Offset) -> Unit,
    private val ref: ICrossReference
) : (Offset) -> Unit {
    override fun invoke(touchOffset: Offset) {
        onClick(ref, touchOffset)
    }
}
