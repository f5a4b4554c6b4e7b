/*
 * Describes one library filter: its type, display title, an id and where its documents come from,
 * either a collection of products or a generator function that takes a sort type. fetchDocuments
 * prefers the collection whenever one is set. Category and subscription filters are built with a
 * collection and read its products. The all-books, favorites, edit-favorites and audio filters are
 * built with a null collection and run their generator. The companion builds each kind from the
 * shared otLibrary instance, assembles ordered lists of filters, and withFilterType rebuilds a
 * filter from a stored type and object id.
 */
package quabevio.melvovio.fragments.library.models

import quabevio.melvovio.fragments.library.models.LibraryFilterType.*
import android.content.Context
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.LibraryFilterType.*
import core.otBook.library.otLibrary
import unnamed.LibraryCategory
import unnamed.ElementList
import unnamed.LibraryCollection
import unnamed.LibraryProduct
import unnamed.ObjectList
import unnamed.OtString
import unnamed.SortComparator
import unnamed.SubscriptionRecord

class LibraryFilter(
    val filterType: LibraryFilterType,
    val title: String,
    val objectId: Long,
    val generator: (sortType: Int) -> Iterable<LibraryProduct> = { ObjectList() as Iterable<LibraryProduct> },
    var collection: LibraryCollection?,
) {


    // With a collection set, the generator is never called; a null product list becomes an empty
    // ObjectList, and sort 0 returns the products unsorted.
    fun fetchDocuments(sort: Int = 0, downloadFilter: Boolean = false): Iterable<LibraryProduct> {
        collection?.let {
            // sorting works on a copy, the collection's own list stays untouched
            return (it.getProducts() ?: ObjectList())
                .let { documents -> if (sort != 0) documents.toNodeList().apply { sortBy(SortComparator(sort)) } else documents } as Iterable<LibraryProduct>
        }
        return generator(sort)
    }


    companion object {
        /**
         * Fixed ids for the filters without a library object; the favorites and edit-favorites
         * filters both use FilterFavoritesId.
         */
        val FilterAllBooksId: Long = 1
        val FilterFavoritesId: Long = 2
        val FilterAudioId: Long = 3

        /**
         * Order is all books, favorites, each subscription, audio, then each book-set category;
         * null entries are skipped, and an item not of the cast type throws ClassCastException.
         */
        fun allFilters(context: Context): List<LibraryFilter> {
            val list = mutableListOf<LibraryFilter>()
            list.add(withAllBooks(context))
            list.add(withFavorites(context))

            for (sub in otLibrary.getInstance().subscriptions.items) {
                sub?.let { list.add(withSubscription(it as SubscriptionRecord)) }
            }

            list.add(withAudio(context))

            for (cat in otLibrary.getInstance().bookSets) {
                cat?.let { list.add(withCategory(it as LibraryCategory)) }
            }

            return list
        }

        /**
         * Same order as allFilters, without the audio filter.
         */
        fun allSplitFilters(context: Context): List<LibraryFilter> {
            val list = mutableListOf<LibraryFilter>()
            list.add(withAllBooks(context))
            list.add(withFavorites(context))

            for (sub in otLibrary.getInstance().subscriptions.items) {
                sub?.let { list.add(withSubscription(it as SubscriptionRecord)) }
            }

            for (cat in otLibrary.getInstance().bookSets) {
                cat?.let { list.add(withCategory(it as LibraryCategory)) }
            }

            return list
        }

        fun withAllBooks(context: Context) = LibraryFilter(
            FilterTypeAllBooks,
            context.getString(R.string.library_add_filter),
            FilterAllBooksId,
            { sortType ->
                otLibrary.getInstance().getFilteredDocuments(sortType) as Iterable<LibraryProduct>
            },
            null
        )

        fun withEditFavorites(context: Context) = LibraryFilter(
            FilterTypeEditFavorites,
            context.getString(R.string.library_favorites),
            FilterFavoritesId,
            { _ ->
                val map = mutableMapOf<Long, LibraryProduct>()
                // Favorites go in first and putIfAbsent keeps them when all books returns the same
                // object id; the map keeps insertion order, so favorites [A(7)] and all books
                // [B(3), A(7)] give [A, B]. The sort type is ignored.
                for (p in withFavorites(context).fetchDocuments())
                    map[p.GetObjectId()] = p

                for (p in withAllBooks(context).fetchDocuments())
                    map.putIfAbsent(p.GetObjectId(), p)
                map.values
            },
            null
        )

        /**
         * The sort type is ignored; the order is whatever getSortedProductDocuments returns.
         */
        fun withFavorites(context: Context) = LibraryFilter(
            FilterTypeFavorites,
            context.getString(R.string.library_favorites),
            FilterFavoritesId,
            { _ ->
                otLibrary.getInstance().getSortedProductDocuments() as Iterable<LibraryProduct>
            },
            null
        )

        /**
         * Has no generator, so fetchDocuments reads the category's products; a missing display
         * name gives an empty title.
         */
        fun withCategory(category: LibraryCategory): LibraryFilter {
            return LibraryFilter(
                FilterTypeCategory,
                category.getDisplayName()?.value ?: "",
                category.GetObjectId(),
                collection = category
            )
        }

        fun withAudio(context: Context): LibraryFilter {
            return LibraryFilter(
                FilterTypeAudio,
                context.getString(R.string.library_audio),
                FilterAudioId,
                { sortType ->
                    val documents = ElementList()
                    // keeps only documents of type 2 (audio)
                    for (document in otLibrary.getInstance().getFilteredDocuments(sortType) as Iterable<LibraryProduct>) {
                        if (document.getDocumentType() == 2) {
                            documents.add(document)
                        }
                    }
                    documents as Iterable<LibraryProduct>
                }, null
            )
        }

        fun withSubscription(subscription: SubscriptionRecord): LibraryFilter {
            return LibraryFilter(
                FilterTypeSubscription,
                OtString(subscription.GetName()).value,
                subscription.GetObjectId(),
                collection = subscription
            )
        }

        /**
         * Category and subscription filters are looked up by objectId and give null when the
         * lookup returns null; the other types ignore objectId.
         */
        fun withFilterType(context: Context, filterType: LibraryFilterType, objectId: Long): LibraryFilter? {
            when (filterType) {
                FilterTypeAllBooks -> return withAllBooks(context)
                FilterTypeFavorites -> return withFavorites(context)
                FilterTypeEditFavorites -> return withEditFavorites(context)
                FilterTypeCategory -> return otLibrary.getInstance().queryCategory(objectId)?.let { withCategory(it) }
                FilterTypeSubscription -> return SubscriptionRecord.load(objectId, otLibrary.getInstance())?.let { withSubscription(it) }
                FilterTypeAudio -> return withAudio(context)
                else -> return null
            }
        }
    }
}
