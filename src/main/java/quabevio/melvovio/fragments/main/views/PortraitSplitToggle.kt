/*
 * Returns a handler that reads the split state only when invoked and asks it to open the split
 * window.
 */
package quabevio.melvovio.fragments.main.views

import quabevio.melvovio.fragments.split.viewModels.SplitWindowViewModel

fun portraitSplitToggle(splitWindowViewModel: SplitWindowViewModel): () -> Unit {
    return {
        splitWindowViewModel.splitStateModel.value.onUpdateSplitWindowOpen(true, "toggle_button")
    }
}
