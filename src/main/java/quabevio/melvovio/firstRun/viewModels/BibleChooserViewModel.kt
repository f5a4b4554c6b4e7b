/*
 * Runs the first-run Bible chooser screen. One state flow holds the offered, more, paid and
 * more-paid product lists and the screen flags. It is filled at start-up from the repository, then
 * changed as the user toggles items, as downloads report progress and as purchases arrive on the
 * IAP event bus. Each product keeps its own selection in its isSelected and wasRemoved values, so
 * the selection checks read those values and not the state fields. finishBibleSelection turns the
 * selection into the ids to store and the ids to leave out, adding related text Bibles, bundle
 * members and the fallback ESV.
 */
package quabevio.melvovio.firstRun.viewModels

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavBackStackEntry
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.firstRun.models.BuiltInFirstRunBible
import quabevio.melvovio.firstRun.models.IFirstRunBible
import quabevio.melvovio.firstRun.models.StoreFirstRunBible
import quabevio.melvovio.firstRun.repos.FirstRunRepo
import quabevio.melvovio.firstRun.repos.IFirstRunRepo
import quabevio.melvovio.fragments.library.util.DownloadProgressListener
import quabevio.melvovio.fragments.updatedfirstrun.util.DownloadEntityDBDialog
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.data.AnalyticSourcePageEnum
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.EventPurchase
import quabevio.melvovio.relatedcontent.EntityDbDownloadCallback
import quabevio.melvovio.store.product.ProductFragment
import quabevio.melvovio.store.util.StoreUtils
import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.logging.otSessionStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import unnamed.StoreManager

/**
 * finishCallback is only invoked by finishFirstRun, which passes it the back stack entry
 * unchanged.
 */
class BibleChooserViewModel(private val firstRunRepo: IFirstRunRepo = FirstRunRepo(), private val finishCallback: (NavBackStackEntry) -> Unit) : ViewModel(), IBibleChooserViewModel {

    /**
     * The state starts with all five nullable fields null and all three flags false; a null list
     * means that group is not loaded yet.
     */
    private val _bibleChooserStateFlow = MutableStateFlow(IBibleChooserViewModel.BibleChooserState(null, null, null, null, null, false, false, false))
    /**
     * Exposes the same flow instance as the private field, not a read-only view.
     */
    override val bibleChooserStateFlow: MutableStateFlow<IBibleChooserViewModel.BibleChooserState> = _bibleChooserStateFlow

    /**
     * Download callbacks look up the product by id in offeredBibles only, so products in the other
     * lists get no progress here. They write into the product's own observable values, so no new
     * state is emitted.
     */
    private val downloadProgressListener = object : DownloadProgressListener.Callback {
        override fun downloadFinished(productId: Long) {
            _bibleChooserStateFlow.value.offeredBibles?.firstOrNull { it.productId == productId }?.isDownloading?.value = false
        }

        override fun downloadStarted(productId: Long) {
            _bibleChooserStateFlow.value.offeredBibles?.firstOrNull { it.productId == productId }?.isDownloading?.value = true
        }

        // The percent is passed through as a float unchanged, so 45 becomes 45.0f.
        override fun updateDownloadProgress(productId: Long, progressPercent: Int) {
            _bibleChooserStateFlow.value.offeredBibles?.firstOrNull { it.productId == productId }?.downloadProgress?.value = progressPercent.toFloat()
        }

        override fun removeItem(productId: Long) {
            /* NO OP */
        }

        override fun updateItem(productId: Long) {
            /* NO OP */
        }

        // Ignores productId and recomputes whether any chosen product is installed.
        override fun installFinished(productId: Long) {
            _bibleChooserStateFlow.update {
                it.copy(validItemInstalled = FirstRunUtil.isChosenProductInstalled())
            }
        }

        override fun readyToPlay(productId: Long) {
            /* NO OP */
        }

        override fun downloadFailed(productId: Long) {
            /* NO OP */
        }

        override fun downloadFilesCountChanged() {
            /* NO OP */
        }
    }

    init {
        // Dispatched, not immediate: the model is made in the first run's composition, and its
        // snapshot can't read the states that offeredBibles makes on another thread.
        viewModelScope.launch(Dispatchers.Main) {
            // The offered list must be in state before the selection check, since
            // isAtLeastOneItemSelected reads it from the state flow, and before the store items,
            // which leave out the ids it already holds.
            _bibleChooserStateFlow.update {
                it.copy(offeredBibles = firstRunRepo.offeredBibles())
            }
            _bibleChooserStateFlow.update {
                it.copy(atLeastOneItemSelected = isAtLeastOneItemSelected())
            }
            // loadStoreItems starts its own coroutine, so this returns before the store lists are
            // filled.
            loadStoreItems()
        }

        // Registration runs in a separate coroutine with no ordering against the loading coroutine
        // above.
        viewModelScope.launch {
            firstRunRepo.registerForDownloadNotifications(downloadProgressListener)
        }

        // Pairs with the unregister in onCleared.
        EventBusIap.getDefault().register(this)
    }

    /**
     * For each selected audio product, each related text id is looked up in offered, then more,
     * then paid, then more-paid, and the first match wins. The lookup always searches the state
     * lists, whatever group was passed in. A null group or no selected audio gives an empty list.
     * An id related to two selected audio products is added twice.
     */
    private fun findRelatedBiblesForAudio(products: List<IFirstRunBible>?): List<IFirstRunBible> {
        val output = mutableListOf<IFirstRunBible>()
        products?.filter { it.isAudio && it.isSelected.value }?.forEach {
            it.relatedTextProducts.forEach { relatedProductId ->
                val bible = with(bibleChooserStateFlow.value) {
                    val inOffered = offeredBibles?.firstOrNull { product -> product.productId == relatedProductId }
                    if (inOffered != null) {
                        return@with inOffered
                    }

                    val inMore = moreItems?.firstOrNull { product -> product.productId == relatedProductId }
                    if (inMore != null) {
                        return@with inMore
                    }

                    // In the paid lists, a product matches if the user owns it and its id is the
                    // related id, or if its bundle ids contain the related id.
                    val inPaid = paid?.firstOrNull { product -> (GooglePlayBillingManager.ownsProduct(product.productId.toString()) && product.productId == relatedProductId) || product.storeProduct.bundleIds.contains(relatedProductId) }
                    if (inPaid != null) {
                        return@with inPaid
                    }

                    val inMorePaid = morePaid?.firstOrNull { product -> (GooglePlayBillingManager.ownsProduct(product.productId.toString()) && product.productId == relatedProductId) || product.storeProduct.bundleIds.contains(relatedProductId) }
                    if (inMorePaid != null) {
                        return@with inMorePaid
                    }

                    null
                }
                if (bible != null) {
                    output.add(bible)
                }
            }
        }
        return output
    }

    /**
     * Checks the groups in order and returns at the first selected item; null or empty groups
     * count as nothing selected.
     */
    private fun isAtLeastOneItemSelected(): Boolean {
        val offered = _bibleChooserStateFlow.value.offeredBibles
        if (!offered.isNullOrEmpty()) {
            if (offered.any { it.isSelected.value }) {
                return true
            }
        }

        val more = _bibleChooserStateFlow.value.moreItems
        if (!more.isNullOrEmpty()) {
            if (more.any { it.isSelected.value }) {
                return true
            }
        }

        val paid = _bibleChooserStateFlow.value.paid
        if (!paid.isNullOrEmpty()) {
            if (paid.any { it.isSelected.value }) {
                return true
            }
        }

        val morepaid = _bibleChooserStateFlow.value.morePaid
        if (!morepaid.isNullOrEmpty()) {
            if (morepaid.any { it.isSelected.value }) {
                return true
            }
        }

        return false
    }

    /**
     * Acts only when no chosen product is installed yet. Of the download callbacks, only
     * onDataConnection does anything.
     */
    override fun checkChosenProducts(context: Context) {
        if (!FirstRunUtil.isChosenProductInstalled()) {
            FirstRunUtil.checkDownloads(object : EntityDbDownloadCallback {
                override fun onDataConnection(toDownload: List<Long>) {
                    // With mobile data allowed, validation is requested for each id right away;
                    // otherwise the dialog asks first, and a refusal falls back to ESV and
                    // finishes the selection.
                    if (FirstRunUtil.canUseMobileData(context)) {
                        toDownload.forEach { prodId ->
                            val document = otLibrary.getInstance().getDocument(prodId)
                            // A missing document, or one whose type is not 2, goes through id-only
                            // validation; the others use the overload with a null argument and an
                            // empty callback.
                            if (document == null || document.getDocumentType() != 2) {
                                StoreManager.getInstance().requestProductValidationForId(prodId)
                            } else {
                                StoreManager.getInstance().requestProductValidation(prodId, null) { }
                            }
                        }
                    } else {
                        DownloadEntityDBDialog.showDataDownloadDialog(context, toDownload) { okToDownload ->
                            if (!okToDownload) {
                                selectEsv()
                                finishBibleSelection(context)
                            }
                        }
                    }
                }

                override fun onAlreadyDownloaded() {
                    /* NO OP */
                }

                override fun onNoConnection() {
                    /* NO OP */
                }

                override fun onDownloading() {
                    /* NO OP */
                }
            })
        }
    }

    override fun finishBibleSelection(context: Context) {
        val state = bibleChooserStateFlow.value
        val products = listOf(state.offeredBibles, state.moreItems, state.paid, state.morePaid)
        // This first pass marks related text Bibles selected so the filter in the second pass
        // picks them up.
        products.forEach {
            findRelatedBiblesForAudio(it).forEach { related ->
                related.isSelected.value = true
            }
        }
        val bibles = mutableListOf<IFirstRunBible>()
        // A selected store product is added together with one entry for each product the batch
        // request returns for its bundle ids. A bundle member that is also selected on its own can
        // therefore appear twice.
        products.forEach { group ->
            group?.filter { product -> product.isSelected.value }?.forEach { product ->
                if (product is StoreFirstRunBible) {
                    bibles.add(product)
                    val productList = StoreUtils.requestProductInformationBatchRequest(product.storeProduct.bundleIds)
                    productList.forEach { bp ->
                        bibles.add(StoreFirstRunBible(bp))
                    }
                } else {
                    bibles.add(product)
                }
            }
        }
        // Ids the user deselected (wasRemoved) are gathered as the products not to install.
        val bundled = mutableListOf<Long>()
        products.forEach { group ->
            bundled.addAll(group?.filter { product -> product.wasRemoved }?.map { product -> product.productId } ?: listOf())
        }

        // 16583 is the ESV product id
        if (bibles.isEmpty() || !QuabeVioApplication.getInstance().networkConnected()) {
            // With nothing chosen, or offline, ESV is forced selected, added if it is in the
            // offered list, and taken off the not-list. For example, with an empty selection the
            // stored list becomes just 16583.
            selectEsv()
            state.offeredBibles?.firstOrNull { product -> product.productId == 16583L }?.let { esvProduct ->
                bibles.add(esvProduct)
            }
            bundled.remove(16583L)
        } else if (bibles.isNotEmpty()) {
            // Online with a choice that lacks ESV, 16583 goes on the not-list. For example,
            // choosing only one other Bible stores that id and excludes 16583.
            val hasEsv = bibles.firstOrNull { it.productId == 16583L } != null
            if (!hasEsv) {
                bundled.add(16583L)
            }
        }

        // Both lists are stored before selectedProducts is published, so observers of that field
        // see the stored result.
        FirstRunUtil.storeProducts(bibles.map { product -> product.productId }.toTypedArray())
        FirstRunUtil.storeNotProducts(bundled.toTypedArray())
        _bibleChooserStateFlow.update {
            it.copy(selectedProducts = bibles)
        }
    }

    override fun finishFirstRun(navBackStackEntry: NavBackStackEntry) {
        // Navigation after the first run is left entirely to the callback given at construction.
        finishCallback.invoke(navBackStackEntry)
    }

    /**
     * Keeps the repository's id order and searches offered, then more. Matches that are not
     * built-in are skipped, and an id found in both lists is added twice.
     */
    override val helpMeChooseBibles: List<BuiltInFirstRunBible> get() {
        val helpMeChooseBibles = mutableListOf<BuiltInFirstRunBible>()
        firstRunRepo.getHelpMeChooseBibles().forEach {
            _bibleChooserStateFlow.value.offeredBibles?.firstOrNull { product -> it == product.productId }?.let { bible ->
                if (bible is BuiltInFirstRunBible) {
                    helpMeChooseBibles.add(bible)
                }
            }
            _bibleChooserStateFlow.value.moreItems?.firstOrNull { product -> it == product.productId }?.let { bible ->
                if (bible is BuiltInFirstRunBible) {
                    helpMeChooseBibles.add(bible)
                }
            }
        }
        return helpMeChooseBibles
    }

    override fun loadStoreItems() {
        // The whole computation, including the repository call, runs inside update.
        // MutableStateFlow.update reruns its lambda if the state changed meanwhile, so the call
        // can repeat.
        viewModelScope.launch {
            _bibleChooserStateFlow.update { state ->
                val alreadyShown = mutableSetOf<Long>()
                // Each group drops ids already shown in an earlier group. For example, offered
                // {1}, product list {1,2}, paid {2,3} and more-paid {3,4} give more [2], paid [3]
                // and more-paid [4].
                val categoryResult = firstRunRepo.firstRunStoreItems()
                state.offeredBibles?.forEach { product ->
                    alreadyShown.add(product.productId)
                }

                val builtInBibleProductIds = firstRunRepo.getHelpMeChooseBibles().toSet()

                val more = categoryResult.productList.filter { !alreadyShown.contains(it.productId) }.map {
                    // Ids on the help-me-choose list become built-in entries backed by their
                    // library document; all others are store entries.
                    if (builtInBibleProductIds.contains(it.productId)) {
                        BuiltInFirstRunBible(it.productId, otLibrary.getInstance().getDocument(it.productId))
                    } else {
                        StoreFirstRunBible(it)
                    }
                }.also { products ->
                    products.forEach {
                        alreadyShown.add(it.productId)
                    }
                }

                val paid = categoryResult.paid.filter { !alreadyShown.contains(it.productId) }.map { StoreFirstRunBible(it) }.also { products ->
                    products.forEach {
                        alreadyShown.add(it.productId)
                    }
                }

                val morePaid = categoryResult.morePaid.filter { !alreadyShown.contains(it.productId) }.map { StoreFirstRunBible(it) }

                return@update state.copy(moreItems = more, paid = paid, morePaid = morePaid)
            }
        }

        // Logged at once, before the coroutine has filled the lists.
        AnalyticsDelegate.logEvent("first_run", "show_more_bibles", true)
    }

    override fun onCleared() {
        // Ends the event-bus registration made in init.
        EventBusIap.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: EventPurchase) {
        // Only the first purchased product id is compared, against every product in paid and
        // more-paid.
        if (event.purchase.products.size > 0) {
            listOf(_bibleChooserStateFlow.value.paid, _bibleChooserStateFlow.value.morePaid).forEach { group ->
                group?.forEach { product ->
                    try {
                        // A match is recorded as a first-run purchase and then goes through
                        // productSelected, which toggles its selection.
                        if (product.productId == event.purchase.products.first().toLong()) {
                            FirstRunUtil.firstRunPurchases.add(product.productId)
                            productSelected(product)
                        }
                    } catch (e: NumberFormatException) {
                    }
                }
            }
        }
    }

    /**
     * Logs the tap, records the first run as the store source for billing and session state, then
     * opens the product page with the id and launch source in its arguments.
     */
    override fun openProductPage(productId: Long, context: Context) {
        AnalyticsDelegate.logEvent(
            "first_run",
            "tap_paid_bible",
            true,
            AnalyticsParam("product_id", productId)
        )
        GooglePlayBillingManager.storeSourcePage(AnalyticSourcePageEnum.FIRST_RUN)
        otSessionStatus.Instance().LogStateForKeyAsString(
            "store_button_source",
            "first_run"
        )
        val bundle = Bundle()
        bundle.putLong("ProductID", productId)
        bundle.putString(
            "launch_source",
            "first_run"
        )
        OTFragmentActivity.launch(context, ProductFragment::class.java, bundle)
    }

    override fun productSelected(item: IFirstRunBible) {
        // The new value is !(old && allowDeselect). Selected with allowDeselect false stays
        // selected; selected with allowDeselect true turns off; unselected turns on.
        item.isSelected.value = !(item.isSelected.value && item.allowDeselect)
        if (!item.isSelected.value) {
            // wasRemoved is never cleared here; only selectEsv clears it, and only for ESV. A
            // product deselected once stays on the not-list in finishBibleSelection unless it is
            // ESV.
            item.wasRemoved = true
        }

        AnalyticsDelegate.logEvent(
            "first_run",
            if (item.isSelected.value) "select_bible" else "deselect_bible",
            true,
            AnalyticsParam("product_id", item.productId)
        )

        _bibleChooserStateFlow.update {
            // Recomputed from every group after each toggle, so the flag follows the product
            // values.
            it.copy(atLeastOneItemSelected = isAtLeastOneItemSelected())
        }
    }

    override fun selectEsv() {
        // Searches only offeredBibles and does nothing if ESV is not there. It also clears
        // wasRemoved, so ESV is no longer treated as deselected.
        bibleChooserStateFlow.value.offeredBibles?.let {
            it.firstOrNull { product -> product.productId == 16583L }?.let { esv ->
                esv.isSelected.value = true
                esv.wasRemoved = false
            }
        }
    }

    override fun showMoreProductsForPurchase() {
        // Only sets the flag; the more-paid list is already loaded by loadStoreItems.
        _bibleChooserStateFlow.update {
            it.copy(showMorePaid = true)
        }
    }
}
