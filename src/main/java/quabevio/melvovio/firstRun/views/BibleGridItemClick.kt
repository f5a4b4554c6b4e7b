/*
 * Draws one lazy grid cell for list position i like the action variant, but taps go to
 * BibleItemClick, which selects an owned Bible or opens the product page for an unowned one.
 */
package quabevio.melvovio.firstRun.views

import android.content.Context

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import quabevio.melvovio.firstRun.models.StoreFirstRunBible
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.themes.QuabeVioTheme

class BibleGridItemClick(
    private val items: List<*>,
    private val bibleChooserViewModel: IBibleChooserViewModel,
    private val localContext: Context
    ) {
        @Composable
        operator fun LazyGridItemScope.invoke(i: Int) {
            val item = items[i]
            val bible = item as StoreFirstRunBible
            // includeDollars is decided at composition, while BibleItemClick checks ownership
            // again when tapped.
            BibleChooserItem(
                bible = bible,
                bibleItemClick = BibleItemClick(bible, bibleChooserViewModel, localContext),
                includeDollars = !GooglePlayBillingManager.ownsProduct(bible.productId.toString()),
                backgroundColor = QuabeVioTheme.colors.otTertiaryBackground
            )

        }
    }
