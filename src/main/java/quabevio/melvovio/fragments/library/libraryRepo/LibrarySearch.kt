/*
 * Runs a case-insensitive substring search over the user's library and, when enabled, the store.
 * getSearchResults takes the filtered documents and collections from the otLibrary singleton and
 * matches document titles, component names and joined author names, then book-set titles. It pairs
 * the matching object ids with unowned store products fetched for the same text.
 * getBookSetSearchResults works on a single BookSet: it name-matches owned components and keeps
 * unowned ones only when they are valid upsells.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.util.StoreUtils

import core.otBook.library.otLibrary

import unnamed.CollectionComponent
import unnamed.LibraryProduct
import unnamed.ObjectList
import unnamed.OtString
import unnamed.ProductComponents
import unnamed.StringUtil
import unnamed.TypedMap
import unnamed.UrlBuilder2

object LibrarySearch {

    private fun getLibrarySearchContent(
        searchString: String,
        allDocuments: ObjectList,
        allBookSets: TypedMap,
    ): List<Long> {
        // Insertion-ordered set: ids keep the order in which they first matched, and an id added a
        // second time changes nothing.
        val results = LinkedHashSet<Long>()

        for (item in allDocuments.items) {
            val document = item as LibraryProduct

            val title = document.GetTitle()
            // This is a case-insensitive match, so "gen" matches "Genesis Notes"; continue skips
            // the remaining checks for a document that is already added.
            if (title != null && title.lowercase().contains(searchString.lowercase())) {
                results.add(document.GetObjectId())
                continue
            }

            val componentName = document.getComponentName().value
            if (componentName != null && componentName.lowercase().contains(searchString.lowercase())) {
                results.add(document.GetObjectId())
                continue
            }

            val bibleElements = document.getAuthorNames()
            if (bibleElements != null) {
                // Author names are joined with commas, so a search can span two names: "a,b"
                // matches authors "Ana" and "Bob" through "ana,bob".
                val bibleColumnPlainText = bibleElements.joinToString(",")
                if (bibleColumnPlainText.lowercase().contains(searchString.lowercase())) {
                    results.add(document.GetObjectId())
                }
            }
        }

        for (key in allBookSets.keys().toList()) {
            val productComponents = allBookSets.getValue(key) as ProductComponents
            val bookSetTitle = productComponents.product.GetTitle()
            // A set's product id is added only when its title matches and its key is not already
            // among the result ids.
            if (key !in results && bookSetTitle != null && bookSetTitle.lowercase().contains(searchString.lowercase())) {
                results.add(productComponents.product.GetObjectId())
            }
        }

        return results.toList()
    }

    private fun getStoreSearchContent(searchText: String): List<Product> {
        // The search text passes through StringUtil.encode before it is appended after the
        // search?q= segment.
        val searchUrl = UrlBuilder2.buildUrl(
            "www.",
            "bookstore.example",
            "/store/br5/app/json/store/",
            "search?q=",
            StringUtil.encode(OtString(searchText)).value.toString(),
        )
        // Products flagged as already owned are removed from the store results.
        return StoreUtils.requestLibraryStoreSearchContent(searchUrl)
            .filter { !it.isOwnsProduct }
    }

    /**
     * Searches the components of a book set for the search string; returns owned components whose
     * volume name, subtitle or short title contain it, plus components that are valid upsells.
     */
    fun getBookSetSearchResults(searchString: String, bookSet: BookSet): List<CollectionComponent> {
        return buildList {
            for (component in bookSet.otBookSet.components.items as List<CollectionComponent>) {
                val componentProduct = otLibrary.getInstance()
                    .getDocument(component.getInt64AtColumnNamed("component_product_id"))
                // A component whose document is missing or not owned is kept only if its product
                // id is in validUpsells, and it is never name-matched.
                if (componentProduct == null || !componentProduct.ownsProduct()) {
                    if (component.getInt64AtColumnNamed("component_product_id") in bookSet.validUpsells.value) {
                        add(component)
                    }
                    continue
                }

                // An owned component must have a volume_name value, otherwise the !! throws.
                val componentTitle = component.getStringAtColumnNamed("volume_name")!!
                val componentSubTitle = componentProduct.GetSubtitle()
                val componentShortTitle = componentProduct.getComponentName().value

                if (componentTitle.contains(searchString, ignoreCase = true) ||
                    componentSubTitle?.contains(searchString, ignoreCase = true) == true ||
                    componentShortTitle?.contains(searchString, ignoreCase = true) == true
                ) {
                    add(component)
                }
            }
        }
    }

    /**
     * Searches the local library and, when enabled, the store for the search string; returns the
     * aggregate results.
     */
    fun getSearchResults(searchString: String, storeSearchEnabled: Boolean): LibrarySearchResults {
        val allDocuments = otLibrary.getInstance().getFilteredDocuments(0)
        val allBookSets = otLibrary.getInstance().getCollections()
        // This throws if either library lookup returns null.
        val librarySearchResults = getLibrarySearchContent(searchString, allDocuments!!, allBookSets!!)
        val storeSearchResults = if (storeSearchEnabled) {
            getStoreSearchContent(searchString)
        } else {
            // With store search disabled, the store list is empty rather than null.
            mutableListOf()
        }

        return LibrarySearchResults(librarySearchResults, storeSearchResults)
    }
}
