/*
 * Builds the list of library items the user has hidden. It reads component product ids and sorted
 * documents from the otLibrary singleton and keeps the hidden documents that are not set
 * components. It then maps each one by document type into a BookSet, StudyBible or Resource2.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import core.otBook.library.otLibrary
import unnamed.LibraryProduct
import unnamed.ObjectSet

object LibraryHiddenItemsRepo {

    /**
     * A hidden document that is also a component of a set is excluded, so it is not listed on its
     * own. For example, a hidden document with id 7 where setIds contains 7 gives false.
     */
    private fun isHiddenAndNotInSet(setIds: ObjectSet, document: LibraryProduct): Boolean {
        return document.isUserHidden() && !setIds.set.contains(document.GetObjectId())
    }

    fun getAllHiddenLibraryItems(context: Context): List<ILibraryItem> {
        // This is fetched once before filtering, so each membership check reuses the same set.
        val setIds: ObjectSet = otLibrary
            .getInstance()
            .getComponentProductIds()
        // The result keeps the order of sortedDocuments. Entries that are not LibraryProduct are
        // dropped before the hidden check.
        val hiddenDocuments = otLibrary
            .getInstance()
            .sortedDocuments
            .filterIsInstance<LibraryProduct>()
            .filter { document: LibraryProduct ->
                isHiddenAndNotInSet(
                    setIds,
                    document
                )
            }

        // document types 3 and 4 are book sets, 5 is a study bible
        val libraryItems = hiddenDocuments.mapNotNull {
            // mapNotNull drops any set or study bible whose collection lookup returns null, so the
            // result can be shorter than hiddenDocuments.
            when (it.getDocumentType()) {
                3, 4 -> {
                    otLibrary.getInstance()
                        .getCollection(it.GetObjectId())
                        ?.let { otBookSet ->
                            BookSet.createBookSetFromOtBookset(otBookSet)
                        }
                }
                5 -> {
                    otLibrary.getInstance()
                        .getCollection(it.GetObjectId())
                        ?.let { otBookSet ->
                            StudyBible.createStudyBibleFromOtBookSet(otBookSet)
                        }
                }

                else -> {
                    // Every other document type becomes a Resource2 built directly from the
                    // document, with no collection lookup.
                    Resource2.createResourceFromDocument(it, false)
                }
            }
        }

        return libraryItems

    }

}
