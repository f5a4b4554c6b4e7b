/*
 * Click callback that holds a view model and a bible, and reports that bible through
 * productSelected.
 */
package quabevio.melvovio.firstRun.views

import quabevio.melvovio.firstRun.models.IFirstRunBible
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel

/**
 * Product card selection action.
 */
internal class ProductSelectActionB(
    private val viewModel: IBibleChooserViewModel,
    private val bible: IFirstRunBible
) : () -> Unit {
    /**
     * No state changes between calls, so invoking it twice selects the same bible twice.
     */
    override fun invoke() {
        viewModel.productSelected(bible)
    }
}
