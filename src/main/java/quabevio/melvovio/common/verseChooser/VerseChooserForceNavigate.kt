/*
 * Wraps the view model's forceNavigate as a node-and-level callback, the same shape the click
 * handler builders take.
 */
package quabevio.melvovio.common.verseChooser

import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel
import quabevio.melvovio.common.verseChooser.viewmodels.IVerseChooserViewModel

import unnamed.ReferenceItem

fun verseChooserForceNavigate(
    viewModel: IVerseChooserViewModel,
): (ReferenceItem, VerseChooserLevel) -> Unit
{
    return { node, level ->
        viewModel.forceNavigate(node, level)
    }
}
