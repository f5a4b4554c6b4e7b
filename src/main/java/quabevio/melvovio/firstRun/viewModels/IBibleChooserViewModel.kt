/*
 * Declares the contract for the Bible-choosing first-run screen: one state flow describing
 * offered, extra and paid Bibles plus selection flags, and actions for selecting items, loading
 * and opening store products, and finishing. It extends DefaultLifecycleObserver, so an
 * implementation can be registered to receive lifecycle callbacks.
 */
package quabevio.melvovio.firstRun.viewModels

import android.content.Context

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.navigation.NavBackStackEntry

import quabevio.melvovio.firstRun.models.BuiltInFirstRunBible
import quabevio.melvovio.firstRun.models.IFirstRunBible
import quabevio.melvovio.firstRun.models.StoreFirstRunBible

import kotlinx.coroutines.flow.StateFlow

interface IBibleChooserViewModel : DefaultLifecycleObserver {

    /**
     * Every list here is nullable, so readers of the state must handle null as well as an empty
     * list.
     */
    @StabilityInferred(0)
    data class BibleChooserState(
        val offeredBibles: List<IFirstRunBible>?,
        val moreItems: List<IFirstRunBible>?,
        val paid: List<StoreFirstRunBible>?,
        val morePaid: List<StoreFirstRunBible>?,
        val selectedProducts: List<IFirstRunBible>?,
        val showMorePaid: Boolean,
        val validItemInstalled: Boolean,
        val atLeastOneItemSelected: Boolean
    )

    val bibleChooserStateFlow: StateFlow<BibleChooserState>

    val helpMeChooseBibles: List<BuiltInFirstRunBible>

    fun showMoreProductsForPurchase()

    fun openProductPage(productId: Long, context: Context)

    fun selectEsv()

    fun productSelected(item: IFirstRunBible)

    fun checkChosenProducts(context: Context)

    fun loadStoreItems()

    fun finishBibleSelection(context: Context)

    fun finishFirstRun(navBackStackEntry: NavBackStackEntry)
}
