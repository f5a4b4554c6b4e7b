/*
 * Draws one lazy grid cell for list position i. The entry is cast to a store Bible and shown
 * through BibleChooserItem, with StoreProductAction handling taps and the price included only
 * while the product is unowned.
 */
package quabevio.melvovio.firstRun.views

import android.content.Context

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import quabevio.melvovio.firstRun.models.StoreFirstRunBible
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.themes.QuabeVioTheme

class BibleGridItemAction(
    private val items: List<*>,
    private val bibleChooserViewModel: IBibleChooserViewModel,
    private val localContext: Context
    ) {
        @Composable
        operator fun LazyGridItemScope.invoke(i: Int) {
            // A non-Bible entry throws ClassCastException, and i must be in range.
            val bible = items[i] as StoreFirstRunBible
            BibleChooserItem(
                bible = bible,
                bibleItemClick = StoreProductAction(bible, bibleChooserViewModel, localContext),
                includeDollars = !GooglePlayBillingManager.ownsProduct(bible.productId.toString()),
                backgroundColor = QuabeVioTheme.colors.otTertiaryBackground
            )

        }
    }
