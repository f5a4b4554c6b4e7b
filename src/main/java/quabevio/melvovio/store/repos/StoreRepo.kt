/*
 * Fetches wishlist contents and manages wishlists through companion-object calls. A multi-page
 * wishlist is read by fetching the first page, fetching its remaining urls concurrently, and
 * merging their products into the first page. Listing, adding and removing build storefront JSON
 * requests and report through the given Callback.
 */
package quabevio.melvovio.store.repos

import quabevio.melvovio.store.data.CategoryResult
import quabevio.melvovio.store.util.StoreUtils
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import unnamed.ApiClient
import unnamed.MelvoVioAuthHeaders
import unnamed.Callback
import unnamed.FormBodyBuilder
import unnamed.HttpMethod
import unnamed.ResponseHandler
import unnamed.UrlBuilder2
import unnamed.WishListCallback
import unnamed.WishlistRequester

class StoreRepo {

    companion object {

        suspend fun getWishListContents(url: String): CategoryResult {

            val initialPage = getSingleWishListPage(url)

            // With zero or one url there is nothing more to fetch, so the first page is returned
            // unchanged.
            if (initialPage.urls.size <= 1) {
                return initialPage
            }

            // The remaining pages are fetched concurrently and merged into the first one
            val pageAwaits = mutableListOf<Deferred<CategoryResult>>()

            // coroutineScope returns only after every async child finishes; a failing child
            // cancels the others and its exception is rethrown here.
            coroutineScope {
                // Index 0 is skipped, so three urls yield two async fetches, for urls[1] and
                // urls[2].
                for (i in 1 until initialPage.urls.size) {
                    pageAwaits.add(async {
                        getSingleWishListPage(initialPage.urls[i])
                    })
                }
            }

            val resultList = pageAwaits.awaitAll()
            // Products are appended in urls order after the first page's own, mutating initialPage
            // itself.
            resultList.forEach {
                initialPage.productList.addAll(it.productList)
            }

            return initialPage
        }

        fun getWishLists(callback: Callback) {
            val body = FormBodyBuilder(true)
            val client = ApiClient()
            val authRequest = MelvoVioAuthHeaders(
                    HttpMethod.POST,
                    UrlBuilder2.buildUrl("www.", "storefront.example", "/store/br5/app/json/store/", "user_wishlists"),
                    1)

            authRequest.applyRequest(body)
            client.enqueue(authRequest, ResponseHandler(4, callback))
        }

        fun addToWishList(wishListId: Long, productId: Long, callback: Callback) {

            WishlistRequester.addToWishlist(wishListId, productId, UrlBuilder2.buildUrl("www.", "storefront.example", "/store/br5/app/json/store/", "modify_wishlist/add"), WishListCallback(productId, callback, 1))

        }


        fun removeFromWishList(wishListId: Long, productId: Long, callback: Callback) {
            // Reuses addToWishlist; only the modify_wishlist/remove path and the 2 given to
            // WishListCallback differ from adding.
            WishlistRequester.addToWishlist(wishListId, productId, UrlBuilder2.buildUrl("www.", "storefront.example", "/store/br5/app/json/store/", "modify_wishlist/remove"), WishListCallback(productId, callback, 2))
        }


        private fun getSingleWishListPage(url: String): CategoryResult {
            return StoreUtils.requestContent(url, false, "")
        }

    }

}
