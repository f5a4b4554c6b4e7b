/*
 * Exposes what a chooser page reads: its root node, product, current level and a state flow of
 * items, plus a search-term setter.
 */
package quabevio.melvovio.common.verseChooser.viewmodels

import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel
import kotlinx.coroutines.flow.StateFlow
import unnamed.ReferenceItem

interface IVerseChooserPageViewModel {
    val rootNode: ReferenceItem?
    val productId: Long
    val verseChooserLevel: VerseChooserLevel
    val chooserViewState: StateFlow<List<ReferenceItem>>
    fun setSearchTerm(newTerm: String)
}
