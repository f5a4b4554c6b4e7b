/*
 * Keeps a signed-in user's first wish list in LiveData and tracks which of its products have gone
 * on sale since the user last saw them. initializeLists asks StoreRepo for the wish lists, and
 * onWishListsResult then runs wishListCallback and loadOneOnSaleItemIfAvailable in order in one
 * coroutine. wishListCallback sorts products into on-sale and not-on-sale IDs and compares them
 * with a pipe-separated ID list kept in default shared preferences. The difference drives the
 * badge count and an optional single sale item. A Mutex guards that difference set, and purchase,
 * login, add and remove events all trigger a fresh load.
 */
package quabevio.melvovio.store.viewModels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.events.LoginEventBus
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.EventPurchase
import quabevio.melvovio.store.data.CategoryResult
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.repos.StoreRepo
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.util.LoginManager
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.settings.MelvoVioAccountManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.greenrobot.eventbus.Subscribe
import unnamed.IdNamePair
import unnamed.IndexedSequence

class WishListViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Stays -1 until the first wish list result arrives, so an add or remove called before then
     * passes -1 to StoreRepo.
     */
    private var wishListId : Long = -1
    private val _wishListItems = MutableLiveData<List<Product>>(listOf())
    val wishListItems : LiveData<List<Product>> = _wishListItems
    private val _loadingWishListItems = MutableLiveData<Boolean>(false)
    val loadingWishListItems : LiveData<Boolean> = _loadingWishListItems
    private val _userIsSignedIn = MutableLiveData(false)
    val userIsSignedIn : LiveData<Boolean> = _userIsSignedIn
    private val _wishListBadgeCount = MutableLiveData(0)
    val wishListBadgeCount : LiveData<Int> = _wishListBadgeCount
    private val _singleSaleItem = MutableLiveData<ProductDetail?>(null)
    val singleSaleItem : LiveData<ProductDetail?> = _singleSaleItem
    private val _singleSaleItemAlreadyShown = MutableLiveData(false)
    val singleSaleItemAlreadyShown : LiveData<Boolean> = _singleSaleItemAlreadyShown

    /**
     * Product IDs from the last load, split by StoreUtils.showStrikeoutPrice; the two lists are
     * rebuilt together on each load.
     */
    private val saleItemList = mutableListOf<Long>()
    private val notOnSaleItemList = mutableListOf<Long>()
    /**
     * IDs on sale now but absent from the persisted seen list; reads and writes go through
     * saleDiffSetMutex, except in wishListPageShown.
     */
    private val saleDiffSet = mutableListOf<Long>()

    private val saleDiffSetMutex = Mutex()

    init {
        initializeLists()
        // Each registration here is matched by an unregister in onCleared, so the buses stop
        // calling a cleared view model.
        EventBusIap.getDefault().register(this)
        LoginEventBus.getDefault().register(this)
        // Seeded from the account manager; within this class, only the login event changes it
        // afterwards, setting it to true.
        _userIsSignedIn.value = MelvoVioAccountManager.getInstance().isAuthenticated
    }

    override fun onCleared() {
        EventBusIap.getDefault().unregister(this)
        LoginEventBus.getDefault().unregister(this)
        super.onCleared()
    }

    @Subscribe
    @Suppress("unused")
    fun onEvent(event: EventPurchase) {
        val purchase = event.purchase
        val productId = GooglePlayBillingManager.getFirstProductIdFromPurchase(purchase)
        // Subscription purchases are skipped, and the remaining product IDs must parse as Long for
        // toLong.
        if (productId != null && !productId.endsWith(".subscription")) {
            productPurchased(productId.toLong())
        }
    }

    @Subscribe
    fun onEvent(event: LoginManager.LoginSuccessEvent) {
        _userIsSignedIn.value = true
        initializeLists()
    }

    /**
     * Gets list of item IDs that have already been shown as part of the on sale checks
     */
    private fun getSaleProductList(context: Context) : List<Long> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // IDs are stored joined by "|", so a stored "12|40" reads back as [12, 40]; when nothing
        // is stored the result is an empty list.
        val saleProductString = prefs.getString("WISHLIST_PREF_KEY", "")!!
        if (saleProductString.isNotEmpty()) {
            return saleProductString.split("|").map{ it.toLong()}
        }
        return emptyList()
    }

    /**
     * Taps the API to find the wishlist ID. On return it will populate the list
     */
    private fun initializeLists() {
        // postValue lets this run off the main thread, as it does again from the callbacks that
        // reload the lists.
        _loadingWishListItems.postValue(true)
        StoreRepo.getWishLists { results ->
            onWishListsResult(this, results as IndexedSequence?)
        }
    }

    /**
     * Sets list of item IDs that have already been shown as part of the on sale checks
     */
    private fun setSaleProductList(context: Context, productIDList : List<Long>) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().putString("WISHLIST_PREF_KEY", productIDList.joinToString(separator = "|")).apply()
    }

    suspend fun loadOneOnSaleItemIfAvailable() {
        saleDiffSetMutex.withLock {
            // Nothing in this class sets the shown flag back to false, so at most one sale item is
            // offered per view model.
            if (saleDiffSet.isNotEmpty() && _singleSaleItemAlreadyShown.value == false) {
                val productDetail = StoreUtils.requestProductDetail(true, saleDiffSet.first(), null)
                _singleSaleItem.postValue(productDetail)
            }
        }
    }

    /**
     * Callback for populating WishList ID., it provides the ID needed to manipulate the wishlist
     */
    suspend fun wishListCallback(results: IndexedSequence?) {
        saleDiffSetMutex.withLock {
            // A null or empty result leaves items, lists and badge unchanged, but loading is still
            // switched off below.
            if (results != null && results.Length() > 0) {
                // Get list ID
                val wishListPair: IdNamePair = results[0L] as IdNamePair
                val categoryResult = StoreRepo.getWishListContents(wishListPair.name) as CategoryResult
                wishListId = wishListPair.id

                // Post list items to view model
                _wishListItems.postValue(categoryResult.productList)

                // Check for on sale items
                saleItemList.clear()
                notOnSaleItemList.clear()
                categoryResult.productList.forEach { product ->
                    if (StoreUtils.showStrikeoutPrice(product.listPrice, product.ourPrice))
                        saleItemList.add(product.productId)
                    else
                        notOnSaleItemList.add(product.productId)
                }
                // Example: persisted [1, 2, 3], on sale [2, 4], not on sale [3]. Removing 3 leaves
                // [1, 2], and only 4 is missing from it, so saleDiffSet becomes [4] and the badge
                // shows 1. Only this local copy is trimmed; preferences are rewritten only by
                // onSaleItemShown and wishListPageShown.
                val persistedSaleItemList = getSaleProductList(getApplication()).toMutableList()

                // Create set of items that are now on sale but weren't before
                saleDiffSet.clear()

                notOnSaleItemList.forEach { productID ->
                    persistedSaleItemList.remove(productID)
                }

                saleItemList.forEach { productID ->
                    if (!persistedSaleItemList.contains(productID)) {
                        saleDiffSet.add(productID)
                    }
                }

                // Set the badge count
                _wishListBadgeCount.postValue(saleDiffSet.size)
            }

            // We're done loading
            _loadingWishListItems.postValue(false)
        }
    }

    fun addProductToWishList(productId: Long) {
        StoreRepo.addToWishList(wishListId, productId) { success ->
            onAddToWishListResult(this, productId, success as Boolean)
        }
    }

    fun isOnWishList(productId : Long) : Boolean {
        // Scans the last loaded list; an added product only appears after the reload its success
        // callback starts.
        wishListItems.value!!.forEach { item ->
            if (item.productId == productId)
                return true
        }
        return false
    }

    fun onSaleItemShown(productId : Long) {
        viewModelScope.launch {
            saleDiffSetMutex.withLock {
                // Remove item from sale diff items and mark as seen
                if (saleDiffSet.remove(productId)) {
                    _singleSaleItemAlreadyShown.postValue(true)
                    _wishListBadgeCount.postValue(saleDiffSet.size)

                    // Add item to seen list
                    val seenProducts = getSaleProductList(getApplication()).toMutableList()
                    seenProducts.add(productId)
                    setSaleProductList(getApplication(), seenProducts)
                }
            }
        }
    }

    fun productPurchased(productId: Long) {
        // The product ID is not used; the whole wish list is reloaded.
        initializeLists()
    }

    fun removeProductFromWishList(productId: Long) {
        StoreRepo.removeFromWishList(wishListId, productId) { success ->
            onRemoveFromWishListResult(this, productId, success as Boolean)
        }
    }

    fun wishListPageShown() {
        // Replaces the seen list with the current on-sale IDs, so every item now on sale counts as
        // seen and items no longer on sale drop out; the badge resets to 0.
        setSaleProductList(getApplication(), saleItemList)
        saleDiffSet.clear()
        _wishListBadgeCount.postValue(0)
    }

    companion object {
        /** A product was added to the wish list: the lists reload. */
        @JvmStatic
        fun onAddToWishListResult(viewModel: WishListViewModel, productId: Long, success: Boolean) {
            if (success) {
                viewModel.initializeLists()
                AnalyticsDelegate.logEvent(
                    "store",
                    "wish_list_add",
                    AnalyticsParam("product_id", productId),
                )
            }
        }

        /** A product was removed from the wish list: the lists reload. */
        @JvmStatic
        fun onRemoveFromWishListResult(viewModel: WishListViewModel, productId: Long, success: Boolean) {
            if (success) {
                viewModel.initializeLists()
                AnalyticsDelegate.logEvent(
                    "store",
                    "wish_list_remove",
                    AnalyticsParam("product_id", productId),
                )
            }
        }

        /** The wish lists have come back: their items are loaded, then one sale item. */
        @JvmStatic
        fun onWishListsResult(viewModel: WishListViewModel, results: IndexedSequence?) {
            // Both calls run in order in one coroutine, each taking the mutex on its own, so the
            // sale item lookup sees the diff just computed.
            viewModel.viewModelScope.launch {
                viewModel.wishListCallback(results)
                viewModel.loadOneOnSaleItemIfAvailable()
            }
        }
    }
}
