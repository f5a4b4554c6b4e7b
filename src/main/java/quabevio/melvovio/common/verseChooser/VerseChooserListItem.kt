/*
 * Renders the verse chooser grid cell for the item at a given index as a VersifiedGridButton. The
 * item is treated as a ReferenceItem. Its labels come from a titled-node title or its short name.
 * It is marked active when its verse location matches the active grid location, and it takes
 * either its section color or the plain menu box color. Both click callbacks receive the same
 * node.
 */
package quabevio.melvovio.common.verseChooser

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import quabevio.melvovio.common.coreExtensions.getSectionColor
import quabevio.melvovio.common.coreExtensions.getShortName
import quabevio.melvovio.common.coreExtensions.getVerseLocation
import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel
import quabevio.melvovio.themes.QuabeVioTheme

import core.otBook.location.otVerseLocation

import unnamed.ReferenceItem
import unnamed.TitledNavigationNode

internal class VerseChooserListItem(
    private val items: List<Any?>,
    private val verseChooserLevel: VerseChooserLevel,
    private val activeGridLocation: otVerseLocation?,
    private val isShaded: Boolean,
    private val onNodeClick: (node: ReferenceItem) -> Unit,
    private val onForceNavigate: (node: ReferenceItem) -> Unit
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws ClassCastException if the list holds anything other than a ReferenceItem, and the
        // index must lie within the list.
        val navigationNode = items[index] as ReferenceItem
        val shortName =
            when (verseChooserLevel){
                // Only the Book, Chapter and Verse levels try the titled-node title, and every
                // other level uses the short name directly.
                VerseChooserLevel.Book, VerseChooserLevel.Chapter, VerseChooserLevel.Verse -> {
                    // Titled nodes without a title fall back to the short name
                    (navigationNode as? TitledNavigationNode)?.getTitle(true) ?: navigationNode.getShortName()
                }
                else -> navigationNode.getShortName()
            }
        val title = (navigationNode as? TitledNavigationNode)?.getTitle(false) ?: navigationNode.getShortName()
        // Active needs a non-null active location and a comparison result of exactly 0L, so a node
        // with no verse location is never active.
        val isActive = activeGridLocation != null && navigationNode.getVerseLocation()?.compareLocation(activeGridLocation) == 0L
        val color = if (isShaded) navigationNode.getSectionColor() else QuabeVioTheme.colors.simpleMenuBoxColor
        VersifiedGridButton(
            {onNodeClick(navigationNode)},
            {onForceNavigate(navigationNode)},
            title,
            isActive,
            shortName,
            color
        )
    }
}
