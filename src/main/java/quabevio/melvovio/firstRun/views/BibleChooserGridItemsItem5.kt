/*
 * Makes a grid-item lambda that takes the bible at the given index and renders a BibleChooserItem
 * for it. Its tick handler is a ProductSelectAction made from the view model and that same bible.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import quabevio.melvovio.firstRun.models.IFirstRunBible
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel

internal fun BibleChooserGridItemsItem5(items: List<IFirstRunBible>, bibleChooserViewModel: IBibleChooserViewModel): @Composable LazyGridItemScope.(Int) -> Unit =
    { index ->
        val bible = items[index]
        BibleChooserItem(
            itemContent = bible,
            onTick = ProductSelectAction(bibleChooserViewModel, bible),
            false,
        )
    }
