/*
 * Returns a callback that records the chosen node and level in the view model, then opens tocpage.
 */
package quabevio.melvovio.common.verseChooser

import androidx.navigation.NavHostController

import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel
import quabevio.melvovio.common.verseChooser.viewmodels.IVerseChooserViewModel

import unnamed.ReferenceItem

fun verseChooserNodeSelected(
    viewModel: IVerseChooserViewModel,
    navController: NavHostController
): (ReferenceItem, VerseChooserLevel) -> Unit
{
    return { newNode, level ->
        viewModel.nodeSelected(newNode, level)
        // Without popUpTo, each selection pushes a new tocpage entry.
        navController.navigate("tocpage")
    }
}
