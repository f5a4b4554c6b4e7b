/*
 * Pairs the matching library object ids with the store products from one search.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import quabevio.melvovio.store.data.Product

data class LibrarySearchResults(
    val librarySearchContent: List<Long>,
    val storeSearchContent: List<Product>,
)
